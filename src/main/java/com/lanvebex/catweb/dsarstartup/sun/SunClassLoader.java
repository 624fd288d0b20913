package com.lanvebex.catweb.dsarstartup.sun;

import com.lanvebex.catweb.dsarstartup.DSClassLoaderHelper;
import com.lanvebex.catweb.vmnative.dsar.ClassData;

import java.io.InputStream;
import java.net.URL;

/**
 * Class loader of the loaded program: what the startup's own loader does not have comes from the
 * archives, through the helper.
 */
class SunClassLoader extends ClassLoader
{
  private DSClassLoaderHelper helper;

  SunClassLoader(DSClassLoaderHelper helper)
  {
    super(SunClassLoader.class.getClassLoader());
    this.helper = helper;
  }

  /**
   * The loaded classes get the startup's own protection domain, whose certificate was checked.
   */
  protected Class findClass(String name) throws ClassNotFoundException
  {
    ClassData classData = helper.getClassData(name);
    // A class of the startup's jar was already asked of the parent, which did not have it.
    if (classData == null || classData.inStartupJar)
      throw new ClassNotFoundException(name);
    return defineClass(name, classData.bytes, classData.offset, classData.length,
        SunClassLoader.class.getProtectionDomain());
  }

  protected URL findResource(String name)
  {
    return helper.getResource(name);
  }

  public InputStream getResourceAsStream(String name)
  {
    InputStream stream = getParent().getResourceAsStream(name);
    if (stream == null)
      stream = helper.getResourceAsStream(name);
    return stream;
  }
}
