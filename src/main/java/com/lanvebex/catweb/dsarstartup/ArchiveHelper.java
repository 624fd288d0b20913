/*
 * Lists the entry names held in archive files, either from a zip's entries or from a DSAR archive
 * read through the base archive loader. It extends DSArchiveLoader only so that getDSarFileEntries
 * can create a loader with empty data overrides and then read the name lists it gathers in classes
 * and resources. Class names are turned into zip-style paths, so both listing methods return
 * comparable names. getAllNames picks the archive files of a directory by suffix.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveHelper extends DSArchiveLoader
{
  /**
   * Empty body, since getDSarFileEntries reads only the names kept in classes and resources, never
   * class or resource data.
   */
  protected void loadClassesData(DataInputStream dis) throws IOException,
      DSARClassLoaderException
  {
  }

  protected void loadResourcesData(DataInputStream dis) throws IOException,
      DSARClassLoaderException
  {
  }

  /**
   * Compacts in place: matching names are moved to the front of the array from list(), then copied
   * into an array of exactly nfiles. For example {"a.jar","b.txt","c.jar"} with ".jar" gives
   * {"a.jar","c.jar"}. When list() returns null (no such directory or not readable), the result is
   * an empty array.
   */
  public static String[] getAllNames(String d, String suffix)
  {
    File fd = new File(d);
    String[] files = fd.list();
    if (files == null)
      return new String[0];
    int nfiles = 0;
    for (int i = 0; i < files.length; i++)
    {
      String file = files[i];
      if (file.endsWith(suffix))
        files[nfiles++] = file;
    }
    String[] tmp = new String[nfiles];
    System.arraycopy(files, 0, tmp, 0, nfiles);
    return tmp;
  }

  public static Vector getZipFileEntries(String name) throws IOException
  {
    ZipFile zipFile = new ZipFile(name);
    Vector v = new Vector();
    Enumeration e = zipFile.entries();
    while (e.hasMoreElements())
    {
      ZipEntry ze = (ZipEntry) e.nextElement();
      // Only the entry names are kept, in the zip's enumeration order.
      v.addElement(ze.getName());
    }
    zipFile.close();
    return v;
  }

  public static Vector getDSarFileEntries(String name) throws IOException
  {
    Vector v = new Vector();
    InputStream is = new FileInputStream(name);
    is = new BufferedInputStream(is);
    Hashtable h = new Hashtable();
    DSArchiveLoader loader = new ArchiveHelper();
    loader.load(is, h, false);
    int l = loader.classes.size();
    for (int i = 0; i < l; i++)
    {
      DSData dd = (DSData) loader.classes.elementAt(i);
      // A dotted class name becomes a path, so "p.q.Foo" is listed as "p/q/Foo.class", the same
      // form a zip entry uses.
      String className = dd.name.replace('.', '/');
      v.addElement(className + ".class");
    }
    l = loader.resources.size();
    for (int i = 0; i < l; i++)
    {
      DSData dd = (DSData) loader.resources.elementAt(i);
      v.addElement(dd.name);
    }
    return v;
  }
}
