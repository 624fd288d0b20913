/*
 * Holds the platform-specific side of startup as one singleton, whose concrete subclass create
 * chooses from the JVM vendor string, the OS name and the application mode. It also owns the table
 * mapping class names to DSData, filled from archives by loadArchive and loadDSAR. These methods
 * choose a loader by mode or file extension and open the archive either directly or through the
 * cache. On the cache path, initCache takes the cache lock and the caller releases it in a finally
 * block. Each load fills a clone of table that replaces it only on success, so getData never sees
 * a half-loaded table.
 */
package com.lanvebex.catweb.dsarstartup;

import java.applet.AppletContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipException;

/**
 * Partie spécifique aux browsers. Il y a une grosse partie de chargement
 * de classes générique et ensuite tout ce qui touche au browser en particulier.
 */

public abstract class BrowserStuff
{
  /**
   * Opaque object that is only stored and handed back.
   */
  private Object dsarHook;
  private static String bsPrefix;
  private static String paSuffix;
  /**
   * Class name to DSData. It is never changed in place, only replaced by a fully loaded copy.
   */
  private Hashtable table = new Hashtable();
  private static boolean isWindows;
  private static boolean isMac;

  private Class signedClazz;
  private static BrowserStuff bs;
  private URL codeBase;
  private String cacheLocation;
  private Cache cache;
  /**
   * Stays DISABLED unless create sets ENABLED (when canHaveCache allows it) or READONLY.
   */
  private byte cacheLevel = Cache.DISABLED;
  protected static String networkVersion;
  protected static String networkNativeVersion;
  // Hashtable des DSAR deja charges
  private Hashtable dsarsLoaded = new Hashtable();
  /**
   * Set when loadDSAR hits a ZipException.
   */
  boolean dsarCorrupt = false;

  // read system environment variable
  public String getenv (String name)
  {
    // The base implementation always returns null.
    return null;
  }

  public InputStream getInputStream(URL url) throws IOException
  {
    return url.openStream();
  }

  boolean hasLoadingPanel()
  {
    // The loading panel is only shown while CacheEntry downloads into an enabled cache.
    if (cacheLevel != Cache.ENABLED)
      return false;
    else
      return true;
  }

  public boolean isItWindows()
  {
    return isWindows;
  }

  public boolean isItMac()
  {
    return isMac;
  }

  public static BrowserStuff get()
  {
    return bs;
  }

  public Class getSignedClass()
  {
    return signedClazz;
  }

  static String getVendor()
  {
    return System.getProperty("java.vendor");
  }

  private static String getOSName()
  {
    return System.getProperty("os.name");
  }

  private static boolean dsarFastMemory;
  /**
   * Later calls return the first instance and ignore their arguments. The subclass name is built
   * as com.lanvebex.catweb.dsarstartup.<suffix>.<Prefix>BrowserStuff from the vendor branch picked
   * below.
   */
  public static BrowserStuff create(URL codeBase, byte cacheLevel, 
      boolean dsarFastMemory, String cacheLocation)
  {
    if (bs != null)
      return bs;
    BrowserStuff.dsarFastMemory = dsarFastMemory;
    String vendor = getVendor();
    if (vendor.indexOf("Microsoft") != -1)
    {
      if (DSARStartup2.APPLICATION_MODE)
      {
        bsPrefix = "MSAppli";
        paSuffix = "msappli";
      }
      else
      {
        bsPrefix = "MS";
        paSuffix = "ms";
      }
    }
    else if (vendor.indexOf("Netscape") != -1)
    {
      bsPrefix = "NS";
      paSuffix = "ns";
    }
    else
    {
      String s = System.getProperty("java.version");
      DSARTrace.print("Java version=");
      DSARTrace.println(s);
      if (DSARStartup2.APPLICATION_MODE)
      {
        bsPrefix = "SunAppli";
        paSuffix = "sunappli";
      }
      else
      {
        bsPrefix = "Sun";
        paSuffix = "sun";
      }
    }
    String osname = getOSName();
    isWindows = osname.indexOf("Windows") != -1;
    // Matches both the "MacOS" and "Mac OS" spellings of the OS name.
    isMac = osname.startsWith("MacOS") | osname.startsWith("Mac OS");
    if (isMac)
    {
      // Overrides the requested level before the switch, so on this OS bs.cacheLevel stays
      // DISABLED.
      cacheLevel = Cache.DISABLED;
    }
    try
    {
      String s = "com.lanvebex.catweb.dsarstartup." + paSuffix + '.'
          + bsPrefix + "BrowserStuff";
      DSARTrace.print("Looking up for [");
      DSARTrace.print(s);
      DSARTrace.println("]");
      Class c = Class.forName(s);
      DSARTrace.print("Done for ");
      DSARTrace.println(s);
      // The subclass needs a public no-argument constructor. Any exception from lookup or
      // instantiation is logged and create returns null.
      bs = (BrowserStuff) c.newInstance();
      bs.cacheLocation = cacheLocation;
      bs.codeBase = codeBase;
      // DISABLED or any other value leaves the instance at its default DISABLED.
      switch (cacheLevel)
      {
      case Cache.ENABLED:
        if (bs.canHaveCache())
          bs.cacheLevel = Cache.ENABLED;
        else
        {
          DSARTrace.println("Unable to create cache. Disabling it.");
        }
        break;
      case Cache.READONLY:
        bs.cacheLevel = Cache.READONLY;
        break;
      }
      return bs;
    }
    catch (Exception e)
    {
      DSARTrace.printStackTrace(e);
      return null;
    }
  }

  public abstract CacheRequest newCacheRequest();

  /**
   * Always returns true. A failure in loadLibrary is not caught here.
   */
  public boolean init(Class signedClazz)
  {
    this.signedClazz = signedClazz;
    loadLibrary();
    return true;
  }

  /**
   * Polls the cache lock once a second until lock() succeeds. The wait is on a fresh local object
   * that nothing notifies, so it acts only as a one-second pause.
   */
  private void doLock()
  {
    CacheRequest cr = cache.getCacheRequest();
    try
    {
      while (cr.lock() == false)
      {
        DSARTrace.println("Waiting...");
        Object x = new Object();
        synchronized (x)
        {
          x.wait(1000);
        }
      }
    }
    catch (InterruptedException tie)
    {
    }
  }

  private void doUnlock()
  {
    cache.getCacheRequest().unlock();
  }

  /**
   * Builds a new Cache on each call, takes its lock and loads the stored description. If a stored
   * cache exists with a global version other than networkVersion, its contents are wiped. The lock
   * stays held, so callers must call doUnlock afterwards.
   */
  private void initCache() throws IOException
  {
    cache = new Cache(this, cacheLevel);
    doLock();
    boolean cacheExists = cache.load();
    CacheEntry v = cache.getEntry(Cache.NAME_VERSION);
    if ((cacheExists == true)
        && (cache.getGlobalVersion().equals(networkVersion) == false))
    {
      cache.destroy();
      // destroy cleared the entry table, so the old version entry is detached and a fresh one is
      // fetched.
      v = cache.getEntry(Cache.NAME_VERSION);
    }
    cache.setGlobalVersion(networkVersion);
    v.setVersion(networkVersion);
  }

  public void loadLibrary()
  {
    System.loadLibrary("CATwebnative");
  }

  /**
   * Hashtable.put returns the previous value, so a non-null result means this URL was already
   * seen.
   */
  synchronized void loadArchive(URL url) throws IOException
  {
    // On vérifie si l'archive n'a pas été déjà chargée
    boolean exist = dsarsLoaded.put(url, url) != null;

    if (exist)// déjà chargée
    {
      return;
    }

    DSArchiveLoader loader;
    if (ArchiveRTVManager.dsarMode == false)
    {
      loader = new JarInflatedArchiveLoader();
    }
    else
    {
      if (dsarFastMemory)
        loader = new DSInflatedArchiveLoader();
      else
        loader = new DSDeflatedArchiveLoader();
    }
    InputStream in;
    if ((cacheLevel == Cache.ENABLED)
        || (cacheLevel == Cache.READONLY))
    {
      try
      {
        initCache();
        // Le nom de fichier de l'archive sert de name dans le cache
        
        String sUrl = url.toString();
        
        // The cache name is the text after the last '/' or '\\'. For example ".../lib/core.dsar"
        // gives "core.dsar", and with neither separator the maximum is -1, so the whole string is
        // used.
        String entryName = sUrl.substring(Math.max(sUrl.lastIndexOf('/'),
            sUrl.lastIndexOf('\\'))+1);
        CacheEntry entry = cache.getEntry(entryName);
        // Stamps the entry with the global version set by initCache, and records the URL so that a
        // cache miss downloads from it.
        entry.setVersion(cache.getGlobalVersion());
        entry.setSource(url);
        in = entry.openStream();
      }
      finally
      {
        doUnlock();
      }
    }
    else
      in = url.openStream();
    // Loading into a copy means an exception from load leaves table untouched.
    Hashtable tmp = (Hashtable) table.clone();
    loader.load(in, tmp, false);
    table = tmp;
  }

  /**
   * Does nothing while ArchiveRTVManager.on is set. The list is split on spaces and commas, so
   * "a.dsar, b.jar" gives "a.dsar" and "b.jar".
   */
  public synchronized void loadDSAR(String list)
  {
    if (ArchiveRTVManager.on == true)
      return;
    StringTokenizer st = new StringTokenizer(list, " ,");
    while (st.hasMoreTokens())
    {
      String cfgName = st.nextToken();
      
      // On vérifie si le fichier n'a pas été déjà chargée
      boolean exist = dsarsLoaded.get(cfgName) != null;
      if (exist)// déjà chargé
      {
        continue;          
      }
      
      // Pas déjà chargé => insertion dans la hashtable
      dsarsLoaded.put(cfgName, cfgName);
      
      try
      {
        DSArchiveLoader loader;
        // Here the file extension, not dsarMode, chooses the jar loader.
        if (cfgName.endsWith(".jar") || cfgName.endsWith(".zip"))
        {
          loader = new JarInflatedArchiveLoader();
        }
        else
        {
          if (dsarFastMemory)
            loader = new DSInflatedArchiveLoader();
          else
            loader = new DSDeflatedArchiveLoader();
        }
        InputStream in1;
        if ((cacheLevel == Cache.ENABLED)
            || (cacheLevel == Cache.READONLY))
        {
          try
          {
            initCache();
            CacheEntry a = cache.getEntry(cfgName);
            a.setVersion(cache.getGlobalVersion());
            in1 = a.openStream();
          }
          finally
          {
            doUnlock();
          }
        }
        else
          in1 = CodeBases.get().openStream(cfgName);
        Hashtable tmp = (Hashtable) table.clone();
        loader.load(in1, tmp, false);
        table = tmp;
      }
      catch (IOException e)
      {
        // Any read failure wipes the cache contents so they are fetched again. cache is non-null
        // only once initCache has run in some earlier load.
        if (cache != null)
        {
          try
          {
            cache.destroy();
          }
          catch (IOException ee)
          {
            DSARTrace.printStackTrace(ee);
          }
        }
        DSARTrace.print("While reading ");
        DSARTrace.print(codeBase);
        DSARTrace.print("/");
        DSARTrace.print(cfgName);
        DSARTrace.print(" : ");
        DSARTrace.println(e);
        DSARTrace.printStackTrace(e);
        // Either way the method returns here, so the remaining names in the list are not loaded.
        if (e instanceof ZipException)
        {
          DSARTrace.print("DSAR ");
          DSARTrace.print(cfgName);
          DSARTrace.println(" corrupted");
          dsarCorrupt = true;
        }
        return;
      }
    }
  }

  public abstract ClassLoader newClassLoader();

  public DSData getData(String className)
  {
    // Returns null for a class name not loaded from any archive.
    return (DSData) table.get(className);
  }

  public URL getCodeBase()
  {
    return codeBase;
  }

  public abstract boolean verifyCertificate();
  
  public abstract void uninstall();

  public boolean isDllCorrect()
  {
    return true;
  }

  public boolean hasEnoughSpace()
  {
    // Space is only checked for a fully enabled cache, and 3000 KB or less counts as not enough.
    if (cacheLevel != Cache.ENABLED)
      return true;
    CacheRequest cr = newCacheRequest();
    long x = cr.getNbKBytesAvailable();
    DSARTrace.print("Kbytes available:");
    DSARTrace.println(Long.toString(x));
    if (x <= 3000)
      return false;
    else
      return true;
  }

  public boolean canHaveCache()
  {
    return true;
  }

  public boolean isAWTThread(Thread t)
  {
    // Recognises the event thread only by its name prefix.
    return t.getName().startsWith("AWT-EventQueue");
  }

  protected AppletContext getAppletContext()
  {
    return null;
  }

  protected boolean hasCORBARedirect()
  {
    return false;
  }

  public String getCacheLocation()
  {
    return cacheLocation;
  }
  
  public void setDSARHook(Object o)
  {
    dsarHook = o;
  }
  
  Object getDSARHook()
  {
    return dsarHook;
  }
  
  private static boolean isReadableDirImpl(File f)
  {
    if (f.canRead() && f.isDirectory())
      return true;
    else
      return false;
  }
  
  /**
   * Before create has run, or if it failed, falls back to the plain check; otherwise the
   * subclass's isReadableDir decides.
   */
  public static boolean isProtectedReadableDir(File f)
  {
    BrowserStuff bs = get();
    if (bs == null)
      return isReadableDirImpl(f);
    else
      return bs.isReadableDir(f);
  }
  
  protected boolean isReadableDir(File f)
  {
    return isReadableDirImpl(f);
  }
}
