/*
 * A status line made of a Progress box on the left and a Message canvas that takes the remaining
 * width, both sharing one font and its metrics. Callers change content only through the setters.
 * These skip the repaint when nothing would change, and they write the child fields directly
 * before asking that child to repaint. paint draws a sunken frame around the whole bar and a
 * raised frame around each child. forcePaint does the same drawing synchronously for callers that
 * can't wait for the event queue.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class StatusBar extends Panel {
	protected final static int TYPE_STATUS = 0 ;
	protected final static int TYPE_FLASH = 1 ;
	protected final static int TYPE_ERROR = 2 ;
	protected final static int margin = 2;
	protected final static int label_margin = 2;

	protected Progress progress ;
	protected Message messages ;
	
	protected Font font = new Font("Dialog",Font.PLAIN,12);
	/**
	 * Computed once from the default toolkit and handed to both children, so their heights match
	 * getMyHeight.
	 */
	protected FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

	protected static final Color middleGray = new Color(192,192,192);
    protected static final Color lightGray = new Color(228,228,228);
    protected static final Color darkGray = new Color(106,106,106);
	
	public StatusBar() {
		setBackground(middleGray);
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
		// The progress box gets only a left gap. The message later gets gaps on both sides.
		constraints.insets = new Insets(0, margin, 0, 0);
		
		progress = new Progress(font,fm,this);
		progress.perc = -1 ;
		progress.setBackground(middleGray);
		gridbag.setConstraints(progress,constraints);
		add(progress);
		
		constraints.insets = new Insets(0, margin, 0, margin);

		messages = new Message(font,fm,this);
        messages.setBackground(middleGray);
        messages.msg = "";
        // Weight plus horizontal fill lets the message absorb all extra width.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(messages,constraints);
        add(messages);
	}
    public Dimension getMinimumSize() {
        // With margin 2 and a font height of 15, the bar is 300 by 19.
        return new Dimension(300,getMyHeight());
    }

   public Dimension getPreferredSize() {
        return getMinimumSize();
    }
    private int getMyHeight() {
        return (2*margin)+fm.getHeight();
    }
    /**
     * Fills the interior, then draws the top and left edges in one shade and the bottom and right
     * edges in the other. Pressed swaps the shades, giving a sunken rather than raised look.
     */
    public static void drawRectangle(Graphics g,int x1,int y1,int x2,int y2,boolean pressed) {
        g.setColor(middleGray);
        g.fillRect(x1+1,y1+1,x2-x1-1,y2-y1-1);
        g.setColor(pressed ? lightGray : darkGray);
        g.drawLine(x1,y1,x2,y1);
        g.drawLine(x1,y1,x1,y2);
        g.setColor(pressed ? darkGray : lightGray);
        g.drawLine(x1+1,y2,x2,y2);
        g.drawLine(x2,y1+1,x2,y2);
    }
    public static void drawPressedRectangle(Graphics g,int x1,int y1,int x2,int y2) {
        drawRectangle(g,x1,y1,x2,y2,true);
    }
    public static void drawUnpressedRectangle(Graphics g,int x1,int y1,int x2,int y2) {
        drawRectangle(g,x1,y1,x2,y2,false);
    }
    public void setProgress(int perc) {
        if (progress == null)
		  return ;
		if (progress.perc == perc)
	  	  return ;
		progress.perc = perc ;
		progress.repaint() ;
    }
    public void clearProgress() {
        setProgress(-1);
    }
    public void setMessage(String msg) {
        if (messages==null)
		  return ;
		// Only skips when both text and kind match, so an error showing the same text is still
		// turned back into a status line.
		if (msg.compareTo(messages.msg)==0 && messages.type == TYPE_STATUS)
	      return ;
	    messages.msg = msg ;
	    messages.setType(TYPE_STATUS) ;
		messages.repaint();
	}
	public void setFlashMessage(String msg) {
		if (messages==null)
		  return ;
		if (msg.compareTo(messages.msg)==0 && messages.type == TYPE_FLASH)
	       return ;
	    messages.msg = msg ;
	    messages.setType(TYPE_FLASH) ;
		messages.repaint();
	}
	public void clearMessage() {
		setMessage("");
	}
	public boolean hasAnErrorMessage() {
        if (messages.type != TYPE_ERROR)
		  return false ;
		else
        return true;
    }
    public String getMessage() {
        // While an error is shown, callers get an empty string instead of the error text.
        if (messages.type == TYPE_ERROR)
        	return "" ;
        else 
        	return messages.msg;
    }
	/**
	 * Hides the percentage and always repaints, with no equality check.
	 */
	public void setErrorMessage(String msg) {
		clearProgress();
		if (messages==null)
		  return ;
	    messages.msg = msg ;
	    messages.setType(TYPE_ERROR) ;
		messages.repaint();
	}
	/**
	 * The panel is painted before the children so their content lands on top of its frames; the
	 * toolkit sync pushes the drawing to the screen at once.
	 */
	public void forcePaint() {
		Graphics g = getGraphics();
		paint(g);
		g.dispose();
		g = progress.getGraphics();
		progress.paint(g);
		g.dispose();
		g = messages.getGraphics();
		messages.paint(g);
		g.dispose();
		Toolkit.getDefaultToolkit().sync();
	}
	/**
	 * Empty, so repaint requests on the panel, which go through update, neither clear nor redraw
	 * it. System-triggered paints still call paint.
	 */
	public void update(Graphics g) {
	}
    public void paint(Graphics g) {
        drawPressedRectangle(g,0,0,getSize().width-1,getSize().height-1);
        Rectangle r = progress.getBounds();
        // Each frame is drawn one pixel outside the child's bounds, in the inset gap.
        drawUnpressedRectangle(g,r.x-1,r.y-1,r.x+r.width,r.y+r.height);
        r = messages.getBounds();
        drawUnpressedRectangle(g,r.x-1,r.y-1,r.x+r.width,r.y+r.height);
    }
}
