/*
 * Fetches the archive index for this codebase from the server's index CGI, on the codebase's host
 * and port, with the query built from the archive extension followed by the codebase path. The
 * deflated reply is inflated into a growing byte array and parsed into a map from each archive
 * name to its entry list. getAllNames returns the archive names in server order. getAllEntries
 * hands out each list once, because it removes the list from the map.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Archive RTV whose archive index is read from the server's index CGI.
 * The index is a compressed list of archive names, each followed by its
 * entries, one per line, the lists ending with an empty line.
 */
class HTTPArchiveRTV extends ArchiveRTV {
  HTTPArchiveRTV (boolean useDSARs) {
    extension = useDSARs?".dsar" : ".jar";
  }
  private Hashtable list = new Hashtable();
  private String extension;
  private byte[] array;
  private int offset;

  /**
   * The caller has already consumed the first byte of the line to test it for an empty line, so
   * that byte is passed in and prepended.
   */
  private String getLine(int first) throws IOException {
    StringBuffer sb = new StringBuffer();
    sb.append((char)first);
    byte car;
    while ((car = array[offset++]) != '\n') sb.append((char)car);
    return sb.toString();
  }

  String[] getAllNames() throws IOException {
        String host = codeBase.getHost();
        int port = codeBase.getPort();
        String file = "/cgi-bin/PLLindexClass.cgi?"+extension+codeBase.getFile();
        URL all_names_url = new URL("http", host, port, file);
        InputStream is = all_names_url.openStream();
        Inflater inflater = new Inflater();
        InflaterInputStream iis = new InflaterInputStream(is, inflater, 4*1024);
        int read;
        int limit = 1000000;
        int globalRead = 0;
        array = new byte[limit];
        try {
          while ((read = iis.read(array, globalRead, limit - globalRead)) > 0) {
            globalRead += read;
            // Once the array is more than half full, it grows to twice the bytes read: the
            // 1,000,000-byte array becomes 1,000,002 bytes after 500,001 bytes are read, so at
            // least half stays free.
            if (globalRead*2 > limit) {
                // Increase the size of the array
                limit = globalRead * 2;
                byte oldArray[] = array;
                array = new byte[limit];
                System.arraycopy(oldArray, 0, array, 0, globalRead);
            }
          }
        } finally {
          iis.close();
          inflater.end();
        }
        Vector v = new Vector();
        // Parse array
        offset = 0;
        byte car;
        // An immediate '\n' is an empty line, which ends a list: "a\nx\ny\n\n\n" gives archive a
        // with entries x and y, and the last empty line ends the archive list.
        while ((car = array[offset++]) != '\n') {
            String name = getLine(car);
            v.addElement(name);
            // Read all the words
            Vector entries = new Vector();
            while ((car = array[offset++]) != '\n') 
                entries.addElement(getLine(car));
            list.put(name, entries);
        }
        array = null; 
        String all_names[] = new String[v.size()];
        v.copyInto(all_names);
        return all_names;
  }
  
  Vector getAllEntries(String classname) throws IOException {
    // Removes the list, so a second call for the same archive returns null.
    return (Vector)list.remove(classname);
  }
}
