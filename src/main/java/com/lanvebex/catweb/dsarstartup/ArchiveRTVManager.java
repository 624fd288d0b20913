package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/*
 * Le role de ArchiveRTVManager est de gerer les differents ArchiveRTV creees
 * au fur et a mesure que de nouveaux codebases sont demandes. La classe 
 * initiale d'un loader a besoin de charger des classes dont il ne connait
 * pas les archives. On va donc deroulee la pelote, en definissant des ArchiveRTV 
 * dans la liste de codebases jusqu'a trouver la bonne archive.
 *
 */
abstract class ArchiveRTVManager
{
  /**
   * artvs[0..nHere) hold the codebases loaded so far; index is the next codebase to try.
   */
  private static ArchiveRTV[] artvs;
  static boolean             on;
  static boolean             dsarMode = false;
  private static boolean finished;
  private static int         nHere;
  private static int         index;
  private static URL[]       codeBases;
  private static Hashtable   archives;

  /**
   * Must run before findArchive. It does not reset index, nHere or finished.
   */
  static void createFromCodeBases(URL[] codeBases, boolean dsarMode)
  {
    ArchiveRTVManager.dsarMode = dsarMode;
    ArchiveRTVManager.codeBases = codeBases;
    artvs = new ArchiveRTV[ArchiveRTVManager.codeBases.length];
    archives = new Hashtable();
  }

  // Charge les archives des codebases suivants jusqu'a trouver celle
  // qui contient name, ou jusqu'au dernier codebase.
  static URL doDeeper(String name)
  {
    // on continue avec les codeBases
    for (; index < codeBases.length;)
    {
      // index advances before loading, so a codebase that fails is never tried again.
      URL codeBase = codeBases[index++];
      ArchiveRTV artv;
      String prot = codeBase.getProtocol();
      // Only "http" gets the HTTP reader; any other protocol is read as local files.
      if ("http".equals(prot))
      {
        artv = new HTTPArchiveRTV(dsarMode);
      }
      else // file
      {
        if (dsarMode == true)
          artv = new DSARFileArchiveRTV();
        else
          artv = new ZipFileArchiveRTV();
      }
      artv.init(codeBase);
      try
      {
        artv.load(archives);
        // Only codebases that loaded are stored, so nHere can stay below index.
        artvs[nHere++] = artv;
        System.out.println("Looking for " + name + " in codebase= "
            + codeBase);
        try
        {
          URL url = artv.getArchive(name);
          // Returns at the first match and leaves the remaining codebases for a later deeper
          // search.
          if (url != null)
            return url;
        }
        catch (MalformedURLException mue)
        {
        }
      }
      catch (IOException ie)
      {
        DSARTrace.printStackTrace(ie);
        System.out.println("Invalid archive codebase=" + codeBase);
      }
    }
    // All codebases are used up: the shared archive table is dropped and later deeper searches
    // return null at once.
    finished = true;
    archives = null;
    return null;
  }

  /**
   * With deeper false, only codebases already loaded are searched, in load order. With deeper
   * true, only new codebases are loaded and searched.
   */
  static URL findArchive(String name, boolean deeper)
      throws MalformedURLException
  {
    if (deeper == true) // On avance
    {
      if (finished == true)
        return null;
      else
        return doDeeper(name);
    }
    else
    // On regarde les ressources deja avancees
    {
      for (int i = 0; i < nHere; i++)
      {
        URL url = artvs[i].getArchive(name);
        if (url != null)
          return url;
      }
      return null;
    }
  }
}
