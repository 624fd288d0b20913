/*
 * Loads every file entry of a zip or jar stream, uncompressed, into its own exact-size DSData with
 * offset 0, keyed by name. Class entries are renamed from paths to dotted names, for example
 * "a/b/C.class" becomes "a.b.C"; other entries keep their path. The DSAR data hooks are empty
 * because load replaces the DSAR parsing entirely.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads all the entries of a jar archive, inflated, in memory.
 */
class JarInflatedArchiveLoader extends DSArchiveLoader {
  protected void loadClassesData(DataInputStream dais) throws IOException, DSARClassLoaderException {
  }

  protected void loadResourcesData(DataInputStream dais) throws IOException, DSARClassLoaderException {
  }

  public void load(InputStream is,  Hashtable dsDatas, boolean inRAM)
                throws IOException, DSARClassLoaderException {
    ZipInputStream zis = new ZipInputStream(is);
    ZipEntry entry;
    int bufferSize = 2048;
    byte buffer[] = new byte[bufferSize];
    
    while ((entry = zis.getNextEntry()) != null) {
      String name = entry.getName();
      if (!entry.isDirectory()) {
         int offset = 0, read;
         // One buffer is reused across entries with its offset restarted at 0. It doubles when
         // full (2048, then 4096, and so on), so a read never asks for zero bytes.
         while ((read = zis.read(buffer, offset, bufferSize - offset)) > 0) {
           offset += read;
           if (offset == bufferSize) { // aie, we must expand our array !
             bufferSize *= 2;
             byte oldBuffer[] = buffer;
             buffer = new byte[bufferSize];
             System.arraycopy(oldBuffer, 0, buffer, 0, offset);
           }
         }
         // Extract the DSData
         byte dsdata[] = new byte[offset];
         System.arraycopy(buffer, 0, dsdata, 0, offset);
         DSData data = new DSData();
         if (name.endsWith(".class"))
           name = name.substring(0, name.length()-6).replace('/','.');

         data.name=name;
         data.offset=0;
         data.data=dsdata;
         data.size=offset;
         // An entry with the same name as an earlier one replaces it in the map.
         dsDatas.put(name, data);
      }
    }
    zis.close();
  }
}
