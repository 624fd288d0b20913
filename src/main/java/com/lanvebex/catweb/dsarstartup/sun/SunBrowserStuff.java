package com.lanvebex.catweb.dsarstartup.sun;

import com.lanvebex.catweb.dsarstartup.BrowserStuff;
import com.lanvebex.catweb.dsarstartup.CacheRequest;
import com.lanvebex.catweb.dsarstartup.DSClassLoaderHelper;

import java.io.File;
import java.security.AllPermission;

/**
 * Browser layer of the Java VMs that are neither Microsoft's nor Netscape's.
 */
public class SunBrowserStuff extends BrowserStuff
{
  public ClassLoader newClassLoader()
  {
    return new SunClassLoader(new DSClassLoaderHelper(this));
  }

  /**
   * The cache folder is cache.location, or a folder under the user's home when it is unset.
   */
  public CacheRequest newCacheRequest()
  {
    String location = getCacheLocation();
    if (location == null)
      location = new File(System.getProperty("user.home"), ".catweb" + File.separator + "dsarcache").getPath();
    return new SunCacheRequest(new File(location));
  }

  /**
   * The certificate was trusted when the startup holds all permissions.
   */
  public boolean verifyCertificate()
  {
    SecurityManager sm = System.getSecurityManager();
    if (sm == null)
      return true;
    try
    {
      sm.checkPermission(new AllPermission());
      return true;
    }
    catch (SecurityException se)
    {
      return false;
    }
  }

  public void uninstall()
  {
    CacheRequest cr = newCacheRequest();
    String[] names = cr.list(".");
    for (int i = 0; i < names.length; i++)
      if (!cr.isDir(names[i]))
        cr.remove(names[i]);
  }

  public String getenv(String name)
  {
    return System.getenv(name);
  }
}
