/*
 * Reads a DSAR archive header and the directory of its entries, and hands the data bodies to
 * subclasses. After a four-byte signature and two version bytes, the rest of the stream is
 * deflated and holds an int count of classes, one directory entry per class, then the same layout
 * for resources. Each entry becomes a DSData whose offset is its running position within its
 * group; it is recorded both in the caller's name map and in the ordered classes or resources
 * vector. loadClassesData and then loadResourcesData read the class and resource data from the
 * same inflating stream, in that order.
 */
package com.lanvebex.catweb.dsarstartup;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;

/*
* Loader of DSAR archives.  
*/
abstract public class DSArchiveLoader {
  protected int totalClassesDataSize;
  protected int nClasses;
  protected int totalResourcesDataSize;
  protected int nResources;

  protected Vector classes = new Vector();
  protected Vector resources = new Vector();
 
  public void load(InputStream is,  Hashtable dsDatas, boolean inRAM)
             throws IOException, DSARClassLoaderException {
    final int signatureD = 'D';
    final int signatureS = 'S';
    final int signatureA = 'A';
    final int signatureR = 'R';
    int r;
            
    byte r1 = (byte) is.read(); // "DSAR" signature
    byte r2 = (byte) is.read();
    byte r3 = (byte) is.read();
    byte r4 = (byte) is.read();
        
    if ((r1 == signatureD) && (r2 == signatureS) && (r3 == signatureA) && (r4 == signatureR)) {
      byte majorVersion = (byte) is.read();
      byte minorVersion = (byte) is.read();
      // Any version other than 1.0 carries an extra block, one count byte followed by that many
      // bytes, which is read past. For example, version 1.1 followed by a byte of 3 skips 3 bytes.
      if ((majorVersion > 1) || (minorVersion > 0)) { // Structure evolved, skipping.
        byte tabByte[] = new byte[is.read()];
        is.read(tabByte);
      }
      Inflater inflater = new Inflater();
      // Bulk reads through this stream fill the whole request, so the DataInputStream reads below
      // get complete values.
      ImmediateInflaterInputStream infis = new ImmediateInflaterInputStream(is, inflater, 4*1024);
      DataInputStream dais = new DataInputStream(infis);
      nClasses = dais.readInt();
      totalClassesDataSize = 0;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < nClasses; i++) {
        // The name length is one unsigned byte (0 to 255), and each name character is a single
        // byte.
        r = dais.readByte() & 0xFF;
        sb.setLength(0);
        while (r > 0) {
          sb.append((char) dais.readByte());
          r--;
        }
        int clsSize = dais.readInt();
        long crc = dais.readLong();
 
        DSData clsData = new DSData();

        clsData.name = sb.toString();
        // Offsets accumulate per group: classes of sizes 100 and 40 get offsets 0 and 100, leaving
        // a total of 140.
        clsData.offset = totalClassesDataSize;
        clsData.size = clsSize;
        clsData.data = null;// not yet allocated.
        totalClassesDataSize += clsSize;
        // Classes and resources share one map keyed by name, so a later entry with the same name
        // replaces the earlier mapping, while both stay in their vectors.
        dsDatas.put(clsData.name, clsData);
        classes.addElement(clsData);
      }
      nResources = dais.readInt();
      totalResourcesDataSize = 0;
      StringBuffer sb2 = new StringBuffer();
      for (int i = 0; i < nResources; i++) {
        r = dais.readByte() & 0xFF;
        sb2.setLength(0);
        while (r > 0) {
          sb2.append((char) dais.readByte());
          r--;
        }
        int resSize = dais.readInt();
        long crc =  dais.readLong();

        DSData resData = new DSData();
        resData.name = sb2.toString();
        resData.offset = totalResourcesDataSize;
        resData.size = resSize;
        resData.data = null;// not yet allocated.
        totalResourcesDataSize += resSize;
        dsDatas.put(resData.name, resData);
        resources.addElement(resData);
      }
      loadClassesData(dais);
      loadResourcesData(dais);
      dais.close();
      inflater.end();
      System.gc();
    } else
       throw new DSARClassLoaderException ("Bad file type signature");
  }
    
  abstract protected void loadClassesData(DataInputStream dais) throws IOException, DSARClassLoaderException;
  abstract protected void loadResourcesData(DataInputStream dais) throws IOException, DSARClassLoaderException;
}
