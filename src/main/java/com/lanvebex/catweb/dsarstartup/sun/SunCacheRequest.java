package com.lanvebex.catweb.dsarstartup.sun;

import com.lanvebex.catweb.dsarstartup.CacheRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

/**
 * The cache in a local folder. The lock is a file lock in the subfolder "lock", which the cache's
 * wiping keeps, and which the system releases when the program that holds it ends.
 */
class SunCacheRequest extends CacheRequest
{
  private File root;
  private FileChannel channel;

  SunCacheRequest(File root)
  {
    this.root = root;
    root.mkdirs();
  }

  /**
   * A folder where the lock file cannot be written, such as a read-only cache, is not locked.
   */
  public boolean lock()
  {
    try
    {
      File dir = new File(root, "lock");
      dir.mkdirs();
      channel = new RandomAccessFile(new File(dir, "cache.lock"), "rw").getChannel();
      if (channel.tryLock() != null)
        return true;
    }
    catch (OverlappingFileLockException ofle)
    {
    }
    catch (IOException ioe)
    {
      return true;
    }
    unlock();
    return false;
  }

  public void unlock()
  {
    try
    {
      if (channel != null)
        channel.close();
    }
    catch (IOException ioe)
    {
    }
    channel = null;
  }

  public long getNbKBytesAvailable()
  {
    return root.getUsableSpace() / 1024;
  }

  public InputStream getInputStream(String name) throws IOException
  {
    File file = new File(root, name);
    if (!file.isFile())
      return null;
    return new FileInputStream(file);
  }

  public OutputStream newOutputStream(String name) throws IOException
  {
    return new FileOutputStream(new File(root, name));
  }

  public String[] list(String dir)
  {
    String[] names = new File(root, dir).list();
    return names == null ? new String[0] : names;
  }

  public boolean isDir(String name)
  {
    return new File(root, name).isDirectory();
  }

  public void remove(String name)
  {
    new File(root, name).delete();
  }
}
