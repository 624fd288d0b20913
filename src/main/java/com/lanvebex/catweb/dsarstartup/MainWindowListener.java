package com.lanvebex.catweb.dsarstartup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener of the standalone frame: closing it ends the program.
 */
class MainWindowListener extends WindowAdapter {
  public void windowClosing(WindowEvent e) {
    System.exit(0);
  }
}
