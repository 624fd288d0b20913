package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Loads a DSAR keeping its classes and resources inflated: each data section is read into one
 * array that its entries share, at the offsets of the index.
 */
class DSInflatedArchiveLoader extends DSArchiveLoader {
  protected void loadClassesData(DataInputStream dais) throws IOException {
    loadSection(dais, classes, totalClassesDataSize);
  }

  protected void loadResourcesData(DataInputStream dais) throws IOException {
    loadSection(dais, resources, totalResourcesDataSize);
  }

  private static void loadSection(DataInputStream dais, Vector entries, int size) throws IOException {
    byte section[] = new byte[size];
    dais.readFully(section);
    for (int i = 0; i < entries.size(); i++)
      ((DSData) entries.elementAt(i)).data = section;
  }
}
