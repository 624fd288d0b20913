/*
 * Supplies class bytes and resource streams to the native class-loader hook from DSData entries
 * held by BrowserStuff. On a miss, it tries to bring in the archive that holds the name, first
 * without the codebase and then with it, through the DSARHook or, in RTVs archive mode, through
 * ArchiveRTVManager, and then looks the name up again. Compressed class entries are inflated with
 * the one Inflater field, which is reset before each use. Resources not found in archives fall
 * back to a stream from CodeBases before the codebase archive lookup is tried.
 */
package com.lanvebex.catweb.dsarstartup;

import com.lanvebex.catweb.vmnative.dsar.ClassData;
import com.lanvebex.catweb.vmnative.dsar.ClassLoaderHelper;
import com.lanvebex.catweb.vmnative.dsar.DSARHook;
import com.lanvebex.catweb.vmnative.dsar.IClassLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * DSClassLoaderHelper.
 */
public class DSClassLoaderHelper implements ClassLoaderHelper, IClassLoader {
  
  private Inflater inflater = new Inflater(false);
  private BrowserStuff browserStuff;

  public DSClassLoaderHelper(BrowserStuff browserStuff) {
    this.browserStuff = browserStuff;
  }

  private boolean tryToGetDSars(String name, boolean useCodebase) {
  // Loads the DSars given by the DSARHook, or else the archive found
  // by the ArchiveRTVManager.

    Object dsarHook = browserStuff.getDSARHook(); 
    // With a hook present, the codebase pass always returns false. The other pass returns true as
    // soon as the hook names any DSARs, even if every load of them fails.
    if (dsarHook != null) {
      if (useCodebase)
        return false;

      try {
        String[] dsarNames = ((DSARHook) dsarHook).getDSars(name);
        if (dsarNames != null) {
          for (int i = 0; i < dsarNames.length; i++) {
            String dsarName = dsarNames[i];
            if (dsarName == null) continue;
            try {
              browserStuff.loadDSAR(dsarName);
            } catch(Exception e) { }
          }
          return true;
        }
      } catch(Exception e) {}

    } else if (ArchiveRTVManager.on) { 
    // RTVs archive mode: the archive holding the entry is looked up.
        try {
          // A found archive is loaded whole, and true is returned without checking that it holds
          // the name.
          URL dsarURL = ArchiveRTVManager.findArchive(name, useCodebase); 
          if (dsarURL != null) {
            System.out.println("Loading archive " + dsarURL);
            browserStuff.loadArchive(dsarURL);
            return true;
          }
        } catch(IOException ioe) {
          DSARTrace.printStackTrace(ioe);
        }
    }
    return false;
  }

  private DSData getData(String name) {
    DSData resultData = browserStuff.getData(name);
    if (resultData == null) {
      String lookupName;
      // The archive mapping is defined with class file names.
      if (ArchiveRTVManager.on)
        lookupName = name.replace('.', '/') +".class";
      else
        lookupName = name;
 
      // The non-codebase pass is tried first and the codebase pass only if it fetched nothing. The
      // result can still be null after a successful fetch.
      if (tryToGetDSars(lookupName, false)) {
          resultData = browserStuff.getData(name);
      } else if (tryToGetDSars(lookupName, true)) {
        resultData = browserStuff.getData(name);
      }
    }
    return resultData;
  }

  public ClassData getClassData(String name) {
    ClassData result = new ClassData();
    result.name = name;
    // These classes are loaded from the startup jar.
    if (name.startsWith("com.ms.awt.") ||
        name.startsWith("com.lanvebex.catweb.dsarstartup.") ||
        name.startsWith("com.lanvebex.catweb.vmnative.")) {
      result.inStartupJar = true;
      return result;
    }
    DSData dsData = getData(name);
    if (dsData != null) {
       if (dsData.compressed) {
          try {
            // The output is sized to the recorded size and the whole data array is inflated, so
            // the result always starts at offset 0. Malformed data yields null.
            byte[] inflated = new byte[dsData.size];
            inflater.reset();
            inflater.setInput(dsData.data, 0, dsData.data.length);
            inflater.inflate(inflated,0,dsData.size);
            result.bytes = inflated;
            result.offset = 0;
            result.length = dsData.size;
          } catch (DataFormatException e) {
              return null;
          }
       } else {
         // Uncompressed bytes are a slice of the shared data array, which is why the entry's
         // offset is passed on.
         result.bytes = dsData.data;
         result.offset = dsData.offset;
         result.length = dsData.size;
       }
       return result;
    }
    return null;
  }
    
  public URL getCodeBase() {
    return browserStuff.getCodeBase();
  }
    
  public InputStream getResourceAsStream(String name) {
    DSData resData = browserStuff.getData(name);
    if (resData == null) {
      if (tryToGetDSars(name, false)) {
        resData = browserStuff.getData(name);
      }
    }
    // Order of lookups: loaded data, the non-codebase archive fetch, a direct CodeBases stream,
    // and, only if that stream throws, the codebase archive fetch.
    if (resData == null) {
      try {
        return CodeBases.get().openStream(name);
      } catch(IOException e) {
        DSARTrace.printStackTrace(e);
        if (tryToGetDSars(name, true)) {
          resData = browserStuff.getData(name);
        }
      }
    }
    
    if (resData != null)
      return new ByteArrayInputStream(resData.data, resData.offset, resData.size);
    return null;
  }

  public URL getResource(String name) {
    return CodeBases.get().getResource(name);
  }

  public URL[] getCodeBases() {
    return CodeBases.get().getCodeBases();
  }
}
