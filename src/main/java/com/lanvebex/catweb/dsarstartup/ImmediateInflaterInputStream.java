/*
 * Wraps an inflater stream so that each bulk read fills the whole requested range by looping over
 * partial reads. The archive loader reads its deflated directory and data through it.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ImmediateInflaterInputStream extends InflaterInputStream {
    public ImmediateInflaterInputStream(InputStream is, Inflater inf, int size) {
        super(is, inf, size);
    }

    public ImmediateInflaterInputStream(InputStream is, Inflater inf) {
        super(is, inf);
    }

    public ImmediateInflaterInputStream(InputStream is) {
        super(is);
    }

  // Reads exactly lenload bytes, or returns -1 at the end of the stream.
  public int read(byte b[], int off, int lenload) throws IOException {
    int read;
    int loadedLen = 0;
    while (loadedLen < lenload) {
      read = super.read(b, off+loadedLen, lenload-loadedLen);
      // Reaching the end of the stream in the middle of a request returns -1, even though some
      // bytes may already have been copied into b.
      if (read == -1)
        return -1; 
      loadedLen += read;
    }
    return lenload;
  }
}
