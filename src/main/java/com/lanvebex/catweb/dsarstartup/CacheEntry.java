/*
 * Stands for one named file in the cache, with a version, a status and an optional source URL.
 * openStream serves the file from cache storage. When the status is EMPTY or the stored file is
 * missing, it first downloads the file into storage. In READONLY mode it reads storage and falls
 * back to the network without writing. A download copies in 16 KB chunks, may show a progress
 * panel, and then saves the cache description.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class CacheEntry
{
  private String name;
  private String version;
  private Cache cache;
  static final byte EMPTY = 1;
  static final byte IN_CACHE = 2;
  private byte status = EMPTY;
  private URL source;

  CacheEntry(Cache cache, String name)
  {
    this.name = name;
    this.cache = cache;
  }

  byte getStatus()
  {
    return status;
  }

  void setStatus(byte status)
  {
    this.status = status;
  }

  void setSource(URL url)
  {
    this.source = url;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  String getVersion()
  {
    return version;
  }

  private OutputStream newOutputStream() throws IOException
  {
    return cache.getCacheRequest().newOutputStream(name);
  }

  private void loadAndWriteTillTheEnd() throws IOException
  {
    BrowserStuff bs = BrowserStuff.get();
    LoadingPanel lp;
    // The panel is shown only for an enabled cache and only when running on the AWT event thread.
    if (bs.hasLoadingPanel() && bs.isAWTThread(Thread.currentThread()))
    {
      lp = new LoadingPanel(name);
    }
    else
      lp = null;
    byte buffer[] = new byte[4 * 4096];
    InputStream in = openStreamViaURL();
    // available() is only an estimate, so the panel's total may not match the real size.
    if (lp != null)
      lp.init(in.available());
    OutputStream out = newOutputStream();
    int read;
    try
    {
      for (;;)
      {
        // The loop ends when read returns -1; a zero-length read writes nothing.
        read = in.read(buffer);
        if (read > 0)
          out.write(buffer, 0, read);
        if (lp != null)
          lp.addBytes(read);
        if (read < 0)
          break;
      }
    }
    finally
    {
      in.close();
      out.close();
      if (lp != null)
        lp.destroy();
    }
    // The description is saved only after the file has been fully written.
    cache.save();
  }

  private InputStream openStreamViaCache() throws IOException
  {
    return cache.getCacheRequest().getInputStream(name);
  }

  private InputStream openStreamViaURL() throws IOException
  {
    // Without a source URL the name is resolved through CodeBases. loadArchive sets a source;
    // loadDSAR does not.
    if (source == null)
      return CodeBases.get().openStream(name);
    else
      return source.openStream();
  }

  public synchronized InputStream openStream() throws IOException
  {
    if (cache.level == Cache.READONLY)
    {
      try
      {
        InputStream in = openStreamViaCache();
        if (in != null)
          return in;
      }
      catch (IOException ie) // Pas grave si une locale ne fonctionne pas
      {
        // A failed cache read is only logged, and the network is used instead.
        DSARTrace.printStackTrace(ie);
      }
      return openStreamViaURL();
    }
    else
    {
      if (getStatus() == EMPTY)
      {
        loadAndWriteTillTheEnd();
        // If the download throws, the status stays EMPTY and a later call tries again.
        status = IN_CACHE;
        return openStreamViaCache();
      }
      else
      {
        InputStream is = openStreamViaCache();
        // The entry is listed as cached but its file is gone, so it is downloaded again.
        if (is == null)
        {
          loadAndWriteTillTheEnd();
          return openStreamViaCache();
        }
        else
          return is;
      }
    }
  }

  /**
   * Marks the entry cached and persists the description at once.
   */
  void setLoaded() throws IOException
  {
    status = IN_CACHE;
    cache.save();
  }
}
