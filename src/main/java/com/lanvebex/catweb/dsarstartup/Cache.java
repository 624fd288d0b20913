/*
 * Keeps versioned entries for archive files stored through a CacheRequest obtained from
 * BrowserStuff. A description properties file maps each entry name to its version. The global
 * version is kept under the key NAME_VERSION, which is also used as an ordinary entry name, so
 * save writes it and load reads it back. load rebuilds entries from the file, save writes them
 * back, and destroy deletes the stored files. In READONLY mode load and save touch no storage, and
 * destroy only clears the table.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Cache level values, from DISABLED (1) up to ENABLED (3).
 */
class Cache
{
      static final String NAME_VERSION = "version.properties";
      private static final String NAME_DESCRIPTION_CACHE = "cache.properties";
      private Hashtable entries;
      private BrowserStuff bs;
      private CacheRequest cr;
      private String globalVersion;
      byte level;
      static final byte DISABLED = 1;
      static final byte READONLY = 2;
      static final byte ENABLED = 3;

      Cache(BrowserStuff bs, byte level)
      {
            this.level = level;
            entries = new Hashtable();
            this.bs = bs;
            cr = bs.newCacheRequest();
      }

      public String getGlobalVersion()
      {
            return globalVersion;
      }

      void setGlobalVersion(String s)
      {
            globalVersion = s;
      }

      private void emptyCache() throws IOException
      {
            destroy();
            globalVersion = "V0.0.0.0.NONE";
      }

      // Retourne faux en cas de cache vide ou corrompu
      boolean load() throws IOException
      {
            // READONLY reports no cache, so initCache skips the version comparison.
            if (level == READONLY)
                  return false;
            InputStream in = cr.getInputStream(NAME_DESCRIPTION_CACHE);
            // With no description file the storage is wiped and the cache is reported empty.
            if (in == null)
            {
                  emptyCache();
                  return false;
            }
            Properties table = new Properties();
            in = new BufferedInputStream(in);
            try
            {
                  table.load(in);
            }
            finally
            {
                  in.close();
            }
            // Clears first so entries missing from the file do not survive.
            clear();
            for (Enumeration e = table.propertyNames(); e.hasMoreElements();)
            {
                  String name = (String) e.nextElement();
                  String version = table.getProperty(name);
                  CacheEntry p = getEntry(name);
                  p.setVersion(version);
                  // Each listed entry is marked IN_CACHE. If its file turns out to be missing,
                  // CacheEntry.openStream downloads it again.
                  p.setStatus(CacheEntry.IN_CACHE);
            }
            // A description without a global version counts as corrupt and is wiped.
            globalVersion = table.getProperty(NAME_VERSION);
            if (globalVersion == null)
            {
                  emptyCache();
                  return false;
            }
            return true;
      }

      public synchronized void save() throws IOException
      {
            if (level == READONLY)
                  return;
            Properties table = new Properties();
            // Writes the version of every entry, including the NAME_VERSION entry that carries the
            // global version.
            for (Enumeration e = entries.keys(); e.hasMoreElements();)
            {
                  String name = (String) e.nextElement();
                  CacheEntry p = getEntry(name);
                  table.put(name, p.getVersion());
            }
            OutputStream oout = cr.newOutputStream(NAME_DESCRIPTION_CACHE);
            oout = new BufferedOutputStream(oout);
            try
            {
                  table.save(oout, "This is " + NAME_DESCRIPTION_CACHE);
            }
            finally
            {
                  oout.close();
            }
      }

      // En cas d'exception, cache corrompu
      void destroy() throws IOException
      {
            clear();
            if (level == READONLY)
                  return;
            // Removes every plain file in the cache storage root, description included;
            // subdirectories are skipped.
            String[] entries = cr.list(".");
            for (int i = 0; i < entries.length; i++)
            {
                  String entry = entries[i];
                  if (cr.isDir(entry))
                        continue;
                  // On efface tout
                  cr.remove(entry);
            }
      }

      public CacheRequest getCacheRequest()
      {
            return cr;
      }

      /**
       * Get-or-create: a name maps to the same entry until clear runs.
       */
      public synchronized CacheEntry getEntry(String urlName)
      {
            Object o = entries.get(urlName);
            if (o == null)
            {
                  CacheEntry p = new CacheEntry(this, urlName);
                  entries.put(urlName, p);
                  return p;
            }
            else
                  return (CacheEntry) o;
      }

      public synchronized void removeEntry(String urlName)
      {
            entries.remove(urlName);
      }

      private void clear()
      {
            entries.clear();
      }

      URL getCodeBase()
      {
            return bs.getCodeBase();
      }
}
