/*
 * A panel that the startup drives like an applet: it first receives the real Applet, then init
 * lays out one centered label naming that Applet's code base.
 */
package example;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * Example target applet, started by DSARStartup2 with applet=example.ExampleApplet.
 */
public class ExampleApplet extends Panel {
  private Applet applet;

  public void setApplet(Applet applet) {
    this.applet = applet;
  }

  public void init() {
    setLayout(new BorderLayout());
    // setApplet must come first; with applet still null, getCodeBase throws here.
    add(new Label("Example applet loaded from " + applet.getCodeBase()), "Center");
  }

  public void start() {
    System.out.println("ExampleApplet started");
  }

  public void stop() {
  }

  public void destroy() {
  }
}
