/*
 * Draws the single text line of a StatusBar. StatusBar writes msg directly, sets the kind with
 * setType, then repaints. setType picks the background: gray for status, pale yellow for flash,
 * dark red for error. paint picks the pen: the given font in black for status and flash, and a
 * bold copy of that font in white for errors.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Message extends Canvas {
	public String msg="";
	Color color = Color.black;
	Font font;
	FontMetrics fm;
	Font error_font;
	Color error_color = new Color(192,0,0);
	Color flash_color = new Color(255,255,150);
	public int type = StatusBar.TYPE_STATUS;

	private StatusBar prog;
	
	Message(Font font0, FontMetrics fm0, StatusBar statusBar) {
		font = font0;
		fm = fm0;
		error_font = new Font(font.getName(),Font.BOLD,font.getSize());
		prog = statusBar;
	}
	public void setType(int t) {
		// The early return skips resetting the background when the kind is unchanged.
		if ( t == type)
			return ;
		type = t ;
		switch(type) {
			case StatusBar.TYPE_STATUS :
				setBackground(StatusBar.middleGray);
				break ;
			case StatusBar.TYPE_FLASH :
				setBackground(flash_color) ;
				break ;
			case StatusBar.TYPE_ERROR :
				setBackground(error_color) ;
				break ;
			default:
				break ;
		}
	}
	public void paint(Graphics g) {
		switch(type) {
			case StatusBar.TYPE_STATUS :
			case StatusBar.TYPE_FLASH :
				g.setColor(color);
				g.setFont(font);
				break ;
			case StatusBar.TYPE_ERROR :
				g.setColor(Color.white);
				g.setFont(error_font);
				break ;
			default :
				break ;
		}
		// The baseline sits at margin plus ascent, so the top of the text lies margin pixels below
		// the canvas top.
		g.drawString(msg,StatusBar.margin,StatusBar.margin+fm.getAscent());
	}
	public Dimension getMinimumSize() {
		return new Dimension(100,fm.getHeight());
	}
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
}
