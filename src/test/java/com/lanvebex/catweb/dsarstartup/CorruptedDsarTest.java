/*
 * Writes a DSAR of the target applet whose deflated stream starts with a zeroed byte and starts
 * the applet on it with nocache set. The reinstall panel must give the corruption reason. Its
 * third line must say that installing cannot help, in place of an OK button.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fixture.TargetApplet;
import java.applet.Applet;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A corrupted DSAR, in its own JVM: the start loads the native library, once a JVM. */
class CorruptedDsarTest {
  @TempDir
  File dir;

  @Test
  void corruptedDsarShowsItsReasonWithoutOk() throws Exception {
    Startups s = new Startups(dir);
    byte[] dsar = Archives.dsar(Archives.classes(TargetApplet.class), Map.of());
    // Zeroing the first byte after the 9-byte header breaks the deflated stream.
    dsar[9] = 0;
    Archives.write(new File(s.codeBase, "target.dsar"), dsar);
    Applet applet = AppletModeTest.startup(AppletModeTest.startupLoader(true), s.codeBase,
        Map.of("applet", "fixture.TargetApplet", "dsar", "target.dsar", "nocache", "true"), new ArrayList<>());
    applet.init();
    assertEquals(List.of("The application's native layer must be installed.", "An archive of the application is corrupted.",
        "Installing cannot help: the application cannot go on."), AppletModeTest.texts(applet, 3));
  }
}
