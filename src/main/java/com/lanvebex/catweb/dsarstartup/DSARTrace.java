/*
 * Gives the startup classes one static trace entry point. Each print, println and printStackTrace
 * body is empty, so a trace call costs only the evaluation of its argument, such as a string
 * concatenation.
 */
package com.lanvebex.catweb.dsarstartup;

/**
 * DSARTrace. Tracing is disabled, all output methods do nothing.
 */
public class DSARTrace {
  public static final boolean on = false;
  public static boolean displayName = true;

  /**
   * Prints the prefix at most once, because displayName is cleared after the first call.
   */
  private static void printName() {
    if (displayName) System.out.print("DSARStartup:");
    displayName = false;
  }
    
  public static void println(String s) {
  }
    
  public static void println(Object s) {
  }
    
  public static void print(Object s) {
  }
    
  public static void print(String s) {
  }
    
  public static void printStackTrace(Throwable e) {
  }
}
