package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;

/**
 * A DSAR that is not one. Not a ZipException, so it does not mark the DSAR as corrupted.
 */
public class DSARClassLoaderException extends IOException {
  public DSARClassLoaderException(String message) {
    super(message);
  }
}
