/*
 * A canvas that draws one image scaled to a fixed width and height, and asks layouts for exactly
 * that size; with a null image it stays blank.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Shows an image at a fixed size.
 */
class FramedImage extends Canvas {
	private Image image;
	private Dimension size;

	FramedImage(Image image, int width, int height) {
		this.image = image;
		size = new Dimension(width, height);
	}
	public void paint(Graphics g) {
		if (image != null)
			g.drawImage(image, 0, 0, size.width, size.height, this);
	}
	public Dimension getPreferredSize() {
		return size;
	}
}
