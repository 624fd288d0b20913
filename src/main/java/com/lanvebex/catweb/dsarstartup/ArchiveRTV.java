/*
 * Indexes one codebase: each entry name found in its archives is mapped to the name of the archive
 * that holds it. init must run first, since it sets codeBase and creates the index. load then asks
 * the subclass for the archive names and each archive's entries. The Hashtable passed to load
 * records archives already indexed and is shared between instances, so each archive is indexed by
 * only one of them.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Associe chaque entree des archives d'un codebase a l'archive qui la contient.
 */
abstract class ArchiveRTV
{
  URL          codeBase;
  private Hashtable index;

  void init(URL codeBase)
  {
    this.codeBase = codeBase;
    index = new Hashtable();
  }

  abstract String[] getAllNames() throws IOException;

  abstract Vector getAllEntries(String name) throws IOException;

  /**
   * Returns null for a name not indexed; otherwise the stored archive name is resolved relative to
   * codeBase.
   */
  URL getArchive(String name) throws MalformedURLException
  {
    Object o = index.get(name);
    if (o != null)
    {
      String archive = (String) o;
      return new URL(codeBase, archive);
    }
    else
    {
      return null;
    }
  }

  void load(Hashtable h) throws IOException
  {
    String[] as = getAllNames();
    int l = as.length;
    for (int i = 0; i < l; i++)
    {
      String archive = as[i];
      // Skips archives already indexed, whether by this instance or by another one sharing h.
      if (h.containsKey(archive) == true)
        continue;
      try
      {
        Vector v = getAllEntries(archive);
        if (v == null)
          continue;
        int ll = v.size();
        for (int j = 0; j < ll; j++)
        {
          Object o = v.elementAt(j);
          // For an entry name found in several archives, the archive indexed last wins.
          index.put(o, archive);
        }
        // The archive is marked done only after all its entries are indexed. A null entry list or
        // an IOException leaves it unmarked.
        h.put(archive, archive);
      }
      catch (IOException ie)
      {
        // A failure on one archive is logged and the loop moves on to the next.
        DSARTrace.printStackTrace(ie);
        System.out.println("IOException " + ie + " on archive " + archive
            + " on url " + codeBase);
      }
    }
  }
}
