/*
 * Checks that a window-closing event sent to the visible "Please wait..." frame from
 * WaitingFrame.start leaves no such frame visible.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The nomad mode's waiting window. */
class WaitingFrameTest {
  private static List<Frame> waiting() {
    List<Frame> frames = new ArrayList<>();
    // Frame.getFrames also returns hidden frames, so visibility and title narrow it to the live
    // waiting window.
    for (Frame f : Frame.getFrames())
      if (f.isVisible() && f.getTitle().equals("Please wait..."))
        frames.add(f);
    return frames;
  }

  @Test
  void userClosesTheWaitingWindow() {
    WaitingFrame.start();
    Frame frame = waiting().get(0);
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    assertEquals(List.of(), waiting());
  }
}
