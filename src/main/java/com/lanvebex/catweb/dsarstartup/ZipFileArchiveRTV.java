/*
 * Treats the directory from codeBase.getFile as a set of jars. getAllNames lists the .jar files
 * there through ArchiveHelper. getAllEntries returns one jar's entries, but returns null for names
 * in the fixed exclusion list.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class ZipFileArchiveRTV extends ArchiveRTV {

  private static final String[] FORBIDDEN_JARS =
    { "PLNsdk.jar", "PLNnetscape.jar", "PLNxsun.jar", "CATWebStartup.jar", "HPFinalInstall.jar",
    "CATWebStartup2.jar", "CATwebExt2.jar" };
  private static Hashtable jarForbidden = null;

  /**
   * Built lazily on first use. Each name is stored as both key and value, so contains, which
   * checks values, matches by name.
   */
  private static void initJar() {
    if (jarForbidden == null) {
      jarForbidden = new Hashtable();
      for (int i = 0; i < FORBIDDEN_JARS.length; i++)
        jarForbidden.put(FORBIDDEN_JARS[i], FORBIDDEN_JARS[i]);
    }
  }

  String[] getAllNames() throws IOException {
    return ArchiveHelper.getAllNames (codeBase.getFile(), ".jar");
  }

  Vector getAllEntries(String jarName) throws IOException {
    initJar();
    if (jarForbidden.contains(jarName))
      return null;
    // Open the Jar file
    String file = codeBase.getFile() ;
    // For a directory "/opt/x" and "a.jar", this gives "/opt/x/a.jar" on a system whose separator
    // is '/'.
    String jarFile = new StringBuffer(String.valueOf(file))
      .append(File.separatorChar)
      .append(jarName)
      .toString();
    return ArchiveHelper.getZipFileEntries(jarFile);
  }
}
