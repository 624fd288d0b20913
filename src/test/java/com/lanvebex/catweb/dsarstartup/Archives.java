/*
 * Builds test archives. A jar holds classes as slash paths ending in .class plus raw resources. A
 * DSAR is a fixed 9-byte header followed by one deflated stream. That stream holds the class
 * index, the resource index, then all class bytes and all resource bytes. The data carry no names,
 * so they must follow the order of the index, which both passes get by iterating the same maps.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the tests' archives: jars, and DSARs in the format of DSArchiveLoader. */
class Archives {
  /** The compiled classes, by dotted name. */
  static Map<String, byte[]> classes(Class<?>... classes) throws IOException {
    // LinkedHashMap keeps the classes in argument order.
    Map<String, byte[]> map = new LinkedHashMap<>();
    for (Class<?> c : classes)
      try (InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class")) {
        map.put(c.getName(), in.readAllBytes());
      }
    return map;
  }

  static File jar(File file, Map<String, byte[]> classes, Map<String, byte[]> resources) throws IOException {
    // Creates the parent folder, such as the code base, when it does not exist yet.
    file.getParentFile().mkdirs();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
      for (Map.Entry<String, byte[]> e : classes.entrySet()) {
        zos.putNextEntry(new ZipEntry(e.getKey().replace('.', '/') + ".class"));
        zos.write(e.getValue());
      }
      for (Map.Entry<String, byte[]> e : resources.entrySet()) {
        zos.putNextEntry(new ZipEntry(e.getKey()));
        zos.write(e.getValue());
      }
    }
    return file;
  }

  static byte[] dsar(Map<String, byte[]> classes, Map<String, byte[]> resources) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Written as is, outside the deflated stream, so a loader can check the header before
    // inflating.
    out.write(new byte[] { 'D', 'S', 'A', 'R', 1, 1, 2, 7, 7 });
    DataOutputStream dos = new DataOutputStream(new DeflaterOutputStream(out));
    index(dos, classes);
    index(dos, resources);
    for (byte[] b : classes.values())
      dos.write(b);
    for (byte[] b : resources.values())
      dos.write(b);
    // Closing finishes the deflater, so the stream is complete before the bytes are taken.
    dos.close();
    return out.toByteArray();
  }

  /**
   * Each entry is the name length in one byte, the name at one byte per char, the data size as an
   * int and the CRC32 of the data as a long. Names must be shorter than 256 characters, since
   * writeByte keeps only the low 8 bits.
   */
  private static void index(DataOutputStream dos, Map<String, byte[]> entries) throws IOException {
    dos.writeInt(entries.size());
    for (Map.Entry<String, byte[]> e : entries.entrySet()) {
      dos.writeByte(e.getKey().length());
      dos.writeBytes(e.getKey());
      dos.writeInt(e.getValue().length);
      CRC32 crc = new CRC32();
      crc.update(e.getValue());
      dos.writeLong(crc.getValue());
    }
  }

  static File write(File file, byte[] data) throws IOException {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(data);
    }
    return file;
  }
}
