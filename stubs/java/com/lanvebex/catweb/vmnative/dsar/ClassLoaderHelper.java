/*
 * Stand-in for the native layer's ClassLoaderHelper, which the install page puts into the
 * browser's VM. Only the members that the startup uses.
 */
package com.lanvebex.catweb.vmnative.dsar;

public interface ClassLoaderHelper {
  ClassData getClassData(String name);
}
