/*
 * Shows download progress for one jar: a "Loading" label, the jar name, and a StatusBar with a
 * percentage and a byte count. The caller builds the panel, calls init with the total size, then
 * reports each chunk through addBytes. The frame holding the panel is only opened once a download
 * has run longer than TIME_FOR_DISPLAY, so short downloads never show a window. After that, the
 * display refreshes at most every 500 ms. destroy closes the frame and drops the components.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class LoadingPanel
     extends Panel {

  private StatusBar prog;
  /**
   * Starts at 1 so the constructor's setPercents computes 0/1 = 0 before init sets the real size.
   */
  private int maxBytes = 1;
  private int nBytes;
  private String fileName;

  private Frame frame;

	private Label labelFile;
	private Label dsarField;

  private long oldTime;
  private long initTime;

  public static boolean SLOWDOWN = false;

  public LoadingPanel(String fileNameJar) {

    // The field is static, so with SLOWDOWN on, the window opens at once for this panel and for
    // every later one.
    if (SLOWDOWN) TIME_FOR_DISPLAY = 0;

    setBackground(StatusBar.middleGray);
    
    GridBagLayout gridbag = new GridBagLayout();
    setLayout(gridbag);
    
    // Create the result panel
    GridBagConstraints gbc = new GridBagConstraints();
    
    // "Loading"
	gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets( 5, 14, 5, 14 ); 
    labelFile = new Label(StartupLanguage.getString("Loading"));
    gridbag.setConstraints(labelFile, gbc);
    add(labelFile);
   
    // Jar name
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    dsarField = new Label(fileNameJar);
    gridbag.setConstraints(dsarField, gbc);
    add(dsarField);
    
    // Status bar
    prog = new StatusBar();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(0, 0, 0, 0);
    gridbag.setConstraints(prog, gbc);
    add(prog);
    
    setPercents();
    setBytes();
  }

  /**
   * Delay in milliseconds before addBytes opens the frame.
   */
  private static int TIME_FOR_DISPLAY = 4000;
 
  public void init(int size) {
    maxBytes = size;
    setPercents();
    setBytes();
    // Both clocks start here. initTime times the display delay and oldTime throttles refreshes.
    oldTime = System.currentTimeMillis();
    initTime = oldTime;
  }

  private void initFrame()  {
    frame = new Frame("Enovia Portal " + ToolsLanguage.getMessagesString("Window_Download"));
    frame.setLayout(new BorderLayout());
    frame.add(this,"Center");
    frame.setBounds(100,100, 180,80) ;
    frame.pack();
    frame.setVisible(true);
    frame.repaint();
  }
  /**
   * Does nothing if the frame never opened, so the component fields stay set in that case.
   */
  public void destroy() {
    if (frame != null) {
      frame.setVisible(false) ;
      
      frame.remove(this);
      frame.dispose();
      
      frame = null;
      prog = null;
  		labelFile = null;
  		dsarField = null;
    }
  }

  private void setFileName(String value) {
    dsarField.setText(value);
  }

  private void setPercents() {
    int perc;
    // This avoids dividing by zero after init(0). For example, 250 of 1000 bytes gives 25.
    if (maxBytes == 0)
      perc = 0;
    else
      perc = (int)((nBytes*100L)/maxBytes);
    prog.setProgress(perc);
  }

  private void setBytes() {
    StringBuffer sb = new StringBuffer();

    sb.append(nBytes).append(' ').append(StartupLanguage.getString("Bytes"));
    prog.setMessage( sb.toString());
  }

  /**
   * Example with init at time 1000: a call at 4500 gives 4500-4000 = 500, which is not over 1000,
   * so it returns with no display. A call at 5001 opens the frame, and since 4501 is not below
   * oldTime, it also refreshes at once.
   */
  void addBytes(int value) {
    nBytes += value;
    /* for slow demos */
    if (SLOWDOWN) {
      Object o = new Object();
      synchronized (o) {
        try { o.wait(600); }
        catch (InterruptedException ie) {}
      }
    }
    /* Control changes every 1/2 s */
    long newTime = System.currentTimeMillis();
    if (frame == null) {
      if ((newTime - TIME_FOR_DISPLAY) > initTime)
        initFrame();
      else
        return;
    }
    // Bytes are still counted on skipped calls, so the next refresh shows the full total.
    if ((newTime - 500) < oldTime)
      return;
    oldTime = newTime;

    setPercents();
    setBytes();
  }

}
