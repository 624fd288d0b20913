/*
 * Stand-in for the native layer's ClassData, which the install page puts into the browser's VM.
 * Only the members that the startup uses.
 */
package com.lanvebex.catweb.vmnative.dsar;

public class ClassData {
  public String name;
  public boolean inStartupJar;
  public byte[] bytes;
  public int offset;
  public int length;
}
