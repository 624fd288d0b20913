package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The browser layer's access to the local cache folder. Names are relative to the folder.
 */
public abstract class CacheRequest
{
  /**
   * Takes the cache for this program, or returns false when another one holds it.
   */
  public abstract boolean lock();

  public abstract void unlock();

  public abstract long getNbKBytesAvailable();

  /**
   * Returns null when the file is not in the cache.
   */
  public abstract InputStream getInputStream(String name) throws IOException;

  public abstract OutputStream newOutputStream(String name) throws IOException;

  public abstract String[] list(String dir);

  public abstract boolean isDir(String name);

  public abstract void remove(String name);
}
