package com.lanvebex.catweb.dsarstartup;

/**
 * One class or resource of an archive. Its bytes are data[offset .. offset+size), or, when
 * compressed, all of data deflated on its own, size then being the inflated size.
 */
class DSData {
  String name;
  byte[] data;
  int offset;
  int size;
  boolean compressed;
}
