/*
 * Feeds in-memory archives written by Archives to the DSAR and jar loaders and checks the bytes
 * each entry points at. It then checks how a bad header and a corrupted stream are reported. Last
 * come ArchiveHelper's name and entry listings of files on disk.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.ZipException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The archive loaders and ArchiveHelper's listings. */
class ArchiveLoadersTest {
  /**
   * CLASSES is a LinkedHashMap, so the classes keep insertion order, which the listing assertions
   * expect. RESOURCES has one entry, so Map.of's unspecified order does not matter.
   */
  static final Map<String, byte[]> CLASSES = new LinkedHashMap<>(), RESOURCES = Map.of("a/b.txt", "resource".getBytes());
  static {
    CLASSES.put("a.One", "first class".getBytes());
    CLASSES.put("a.Two", "second".getBytes());
  }

  @TempDir
  File dir;

  /**
   * Loads the whole archive from memory into a fresh table of entries keyed by name.
   */
  private static Hashtable<String, DSData> load(DSArchiveLoader loader, byte[] archive) throws IOException {
    Hashtable<String, DSData> table = new Hashtable<>();
    loader.load(new ByteArrayInputStream(archive), table, false);
    return table;
  }

  /**
   * Copies the slice data[offset, offset+size); valid only for entries that are not compressed.
   */
  private static byte[] bytes(DSData d) {
    return Arrays.copyOfRange(d.data, d.offset, d.offset + d.size);
  }

  @Test
  void dsarReadInflatedAndDeflated() throws Exception {
    byte[] dsar = Archives.dsar(CLASSES, RESOURCES);
    Hashtable<String, DSData> inflated = load(new DSInflatedArchiveLoader(), dsar), deflated = load(new DSDeflatedArchiveLoader(), dsar);
    for (String name : CLASSES.keySet()) {
      assertArrayEquals(CLASSES.get(name), bytes(inflated.get(name)));
      DSData d = deflated.get(name);
      assertTrue(d.compressed);
      // nowrap false expects the zlib header that DeflaterOutputStream writes.
      Inflater inflater = new Inflater(false);
      inflater.setInput(d.data);
      byte[] b = new byte[d.size];
      assertEquals(d.size, inflater.inflate(b));
      assertArrayEquals(CLASSES.get(name), b);
    }
    assertArrayEquals(RESOURCES.get("a/b.txt"), bytes(inflated.get("a/b.txt")));
    assertArrayEquals(RESOURCES.get("a/b.txt"), bytes(deflated.get("a/b.txt")));
  }

  @Test
  void jarReadWithDottedClassNames() throws Exception {
    File jar = Archives.jar(new File(dir, "x.jar"), CLASSES, RESOURCES);
    Hashtable<String, DSData> table = load(new JarInflatedArchiveLoader(), java.nio.file.Files.readAllBytes(jar.toPath()));
    assertArrayEquals(CLASSES.get("a.Two"), bytes(table.get("a.Two")));
    assertArrayEquals(RESOURCES.get("a/b.txt"), bytes(table.get("a/b.txt")));
  }

  @Test
  void badSignatureIsNoCorruption() {
    IOException e = assertThrows(DSARClassLoaderException.class, () -> load(new DSInflatedArchiveLoader(), "PK..".getBytes()));
    assertFalse(e instanceof ZipException);
  }

  @Test
  void corruptedStreamIsAZipException() throws Exception {
    byte[] dsar = Archives.dsar(CLASSES, RESOURCES);
    // Index 9 is the first byte after the 9-byte header, the start of the deflated stream; zeroing
    // it breaks the stream, which must surface as a ZipException.
    dsar[9] = 0;
    assertThrows(ZipException.class, () -> load(new DSDeflatedArchiveLoader(), dsar));
  }

  @Test
  void archiveHelperListings() throws Exception {
    File jar = Archives.jar(new File(dir, "x.jar"), CLASSES, RESOURCES);
    File dsar = Archives.write(new File(dir, "y.dsar"), Archives.dsar(CLASSES, RESOURCES));
    Archives.write(new File(dir, "z.txt"), new byte[0]);
    assertEquals(List.of("x.jar"), List.of(ArchiveHelper.getAllNames(dir.getPath(), ".jar")));
    assertEquals(List.of("a/One.class", "a/Two.class", "a/b.txt"), ArchiveHelper.getZipFileEntries(jar.getPath()));
    assertEquals(List.of("a/One.class", "a/Two.class", "a/b.txt"), ArchiveHelper.getDSarFileEntries(dsar.getPath()));
  }
}
