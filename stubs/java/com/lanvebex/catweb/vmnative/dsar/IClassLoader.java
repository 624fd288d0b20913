/*
 * Stand-in for the native layer's IClassLoader, which the install page puts into the browser's
 * VM. Only the members that the startup uses.
 */
package com.lanvebex.catweb.vmnative.dsar;

import java.io.InputStream;
import java.net.URL;

public interface IClassLoader {
  InputStream getResourceAsStream(String name);

  URL getResource(String name);

  URL[] getCodeBases();

  URL getCodeBase();
}
