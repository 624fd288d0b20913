/*
 * Keeps at most one wait window, stored in the static wf. start builds a frame showing an image
 * read from the /Resources classpath folder, wrapped in a FramedImage given 320 by 240. Both stop
 * and the user closing the window go through arret, which hides and disposes the frame, and both
 * then clear wf.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

class WaitingFrame extends WindowAdapter {
	
	private Image getImage(String imageName) {
		String fullPath = "/Resources/" + imageName;
		Image image = null;
		try {
		   InputStream ist = this.getClass().getResourceAsStream(fullPath);
		   // The resource bytes are decoded by the toolkit's createImage.
		   byte buffer[] = ist.readAllBytes();
		   ist.close();
		   image = Toolkit.getDefaultToolkit().createImage(buffer);
		} catch (IOException ex) {
		   ex.printStackTrace();
		}
		return image;
	}
	
	private WaitingFrame() {
		frame.setLayout(new BorderLayout());
		Image im = getImage("SS_Enovia.jpg");
		FramedImage fi = new FramedImage(im,320,240);
		frame.add(fi,"Center");
		frame.setLocation(200,150);
		frame.addWindowListener(this);
		frame.pack();
		frame.setVisible(true);
	}
  
    /**
     * This initializer runs before the constructor body, so frame already exists when the
     * constructor uses it.
     */
    private Frame frame = new Frame("Please wait...");
    
    public void windowClosing(WindowEvent e) {
    	arret();
    	// Clearing wf keeps a later stop from calling arret again on the nulled frame.
    	wf = null;
    }
	static void start() {
		wf = new WaitingFrame();
	}
	static void stop() {
		if (wf!=null)
		  wf.arret() ;
		wf=null;
	}
	private void arret() {
		frame.setVisible(false) ;
		frame.removeAll();
		frame.dispose() ;
	  	frame = null ;
	}
	private static WaitingFrame wf = null ;
}
