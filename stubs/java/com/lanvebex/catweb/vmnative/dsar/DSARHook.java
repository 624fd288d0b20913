/*
 * Stand-in for the native layer's DSARHook, which the install page puts into the browser's VM.
 * The loaded program implements it to name the DSARs that hold a class.
 */
package com.lanvebex.catweb.vmnative.dsar;

public interface DSARHook {
  String[] getDSars(String name);
}
