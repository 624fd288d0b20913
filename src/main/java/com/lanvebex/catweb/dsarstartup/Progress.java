/*
 * Draws the percentage box of a StatusBar. It fills a gray bar whose width is proportional to perc
 * and centers an "N%" label over it. A perc below 0 draws nothing, which is how StatusBar hides
 * the box.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Progress extends Canvas {
	Color color  = new Color(153,153,153);
	public int perc = -1 ;
	Font font;
	FontMetrics fm;
	StatusBar prog;
	
	Progress(Font font0, FontMetrics fm0, StatusBar statusBar) {
		font = font0;
		fm = fm0;
		prog = statusBar;
	}
	public void paint(Graphics g) {
		if (perc < 0)
			return;
		// The clamp writes 100 back into the field, not just for this paint.
		if (perc > 100)
			perc = 100;
			Dimension r = getSize();
			// For a width of 120 and perc 25, the bar is 30 pixels wide.
			int rx = (r.width*perc) / 100 ;
			g.setColor(color);
			g.fillRect(0,0,rx,r.height);
			g.setColor(Color.black);
			g.setFont(font);

			StringBuffer sb = new StringBuffer() ;
			sb.append(perc).append("%");
			String s = sb.toString() ;
			int len = fm.stringWidth(s);
			g.drawString(s,(r.width-len)/2,StatusBar.margin+fm.getAscent());
	}
	public Dimension getMinimumSize() {
		// Sized to hold ten 'X' characters plus a margin on each side.
		int w = (10*fm.charWidth('X')) + (2*StatusBar.margin);
		return new Dimension(w,fm.getHeight());
	}
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
}
