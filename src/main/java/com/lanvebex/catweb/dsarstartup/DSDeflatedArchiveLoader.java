package com.lanvebex.catweb.dsarstartup;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Loads a DSAR keeping each class deflated on its own, to be inflated when it is asked for.
 * Resources stay inflated.
 */
class DSDeflatedArchiveLoader extends DSInflatedArchiveLoader {
  protected void loadClassesData(DataInputStream dais) throws IOException {
    for (int i = 0; i < classes.size(); i++) {
      DSData clsData = (DSData) classes.elementAt(i);
      byte inflated[] = new byte[clsData.size];
      dais.readFully(inflated);
      ByteArrayOutputStream deflated = new ByteArrayOutputStream();
      DeflaterOutputStream dos = new DeflaterOutputStream(deflated);
      dos.write(inflated);
      dos.close();
      clsData.data = deflated.toByteArray();
      clsData.offset = 0;
      clsData.compressed = true;
    }
  }
}
