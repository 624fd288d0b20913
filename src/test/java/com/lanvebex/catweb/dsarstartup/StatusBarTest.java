/*
 * Checks StatusBar's progress fill and message states by painting the bar into an off-screen image
 * and reading back pixels and fields.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** The status bar that LoadingPanel shows. */
class StatusBarTest {
  @Test
  void percentFillsItsShareClampedAt100() {
    StatusBar bar = new StatusBar();
    bar.progress.setSize(200, 20);
    // A new TYPE_INT_RGB image starts all black (0), which is what the unfilled part of the bar
    // must still read after painting.
    BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
    bar.setProgress(25);
    bar.progress.paint(image.getGraphics());
    // 25% of 200 pixels is 50, so column 49 lies inside the gray fill and column 51 just past it;
    // the mask drops the alpha byte.
    assertEquals(0x999999, image.getRGB(49, 1) & 0xFFFFFF);
    assertEquals(0, image.getRGB(51, 1) & 0xFFFFFF);
    bar.setProgress(150);
    bar.progress.paint(image.getGraphics());
    assertEquals(100, bar.progress.perc);
    assertEquals(0x999999, image.getRGB(199, 1) & 0xFFFFFF);
  }

  @Test
  void messageFlashAndError() {
    StatusBar bar = new StatusBar();
    bar.setProgress(40);
    bar.setFlashMessage("news");
    assertEquals("news", bar.getMessage());
    assertEquals(bar.messages.flash_color, bar.messages.getBackground());
    // An error clears the flash text to an empty message and sets perc to -1.
    bar.setErrorMessage("broken");
    assertTrue(bar.hasAnErrorMessage());
    assertEquals("", bar.getMessage());
    assertEquals(-1, bar.progress.perc);
    bar.setMessage("broken");
    assertFalse(bar.hasAnErrorMessage());
    assertEquals("broken", bar.getMessage());
    assertEquals(StatusBar.middleGray, bar.messages.getBackground());
  }
}
