/*
 * Runs DSARStartup2 as a standalone program through Startups, with run properties as text plus
 * optional arguments and environment. It then checks the printed output, the exit code and the
 * files left behind. The cases cover a main class and an applet, application mode and the DSAR
 * memory modes. They also cover archive lookup through startup properties, folder lists and an
 * environment variable, the cache and its wiping, the locale, the waiting window, resources and
 * the archive hook.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fixture.Other;
import fixture.TargetApplet;
import fixture.TargetMain;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Standalone starts of DSARStartup2, each in its own JVM. */
class StandaloneTest {
  /**
   * Shows the program was defined by SunClassLoader under a layer of the sun package. Tests append
   * the layer's class, so ".SunBrowserStuff" completes the package, while
   * "appli.SunAppliBrowserStuff" reads as the sunappli package.
   */
  static final String STARTED = "loader=com.lanvebex.catweb.dsarstartup.sun.SunClassLoader layer=com.lanvebex.catweb.dsarstartup.sun";
  /**
   * Expected output lines join with the platform separator, as the program prints line by line.
   */
  private static final String NL = System.lineSeparator();

  @TempDir
  File dir;
  Startups s;

  @BeforeEach
  void codeBase() throws Exception {
    s = new Startups(dir);
  }

  /**
   * A jar of TargetMain plus a text resource, whose content the resource tests look for.
   */
  private File targetJar(File folder) throws Exception {
    return Archives.jar(new File(folder, "target.jar"), Archives.classes(TargetMain.class),
        Map.of("fixture/data.txt", "from the jar".getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  void mainClassGetsItsArguments() throws Exception {
    targetJar(s.codeBase);
    String out = s.run("MainClass=fixture.TargetMain\ndsar=target.jar\n", "a", "b");
    assertTrue(out.contains("main a b " + STARTED + ".SunBrowserStuff lang=en"), out);
  }

  @Test
  void appletIsStartedAndShownAndClosingEndsTheProgram() throws Exception {
    Archives.jar(new File(s.codeBase, "target.jar"), Archives.classes(TargetMain.class, TargetApplet.class), Map.of());
    String out = s.run("applet=fixture.TargetApplet\ndsar=target.jar\n");
    assertTrue(out.contains("setApplet com.lanvebex.catweb.dsarstartup.DSARStartup2" + NL + "init" + NL + "start" + NL), out);
    assertTrue(out.contains("later frames: [Enovia Portal on null] shown=true"), out);
    assertEquals(0, s.exitCode);
  }

  @Test
  void applicationModeUsesItsBrowserLayer() throws Exception {
    targetJar(s.codeBase);
    String out = s.run(true, Map.of(), "MainClass=fixture.TargetMain\ndsar=target.jar\n", "x");
    assertTrue(out.contains("main x " + STARTED + "appli.SunAppliBrowserStuff"), out);
  }

  @Test
  void dsarInBothMemoryModes() throws Exception {
    Archives.write(new File(s.codeBase, "target.dsar"), Archives.dsar(Archives.classes(TargetMain.class),
        Map.of("fixture/data.txt", "from the dsar".getBytes(StandardCharsets.UTF_8))));
    for (String memory : new String[] { "speed", "size" }) {
      String out = s.run("MainClass=fixture.TargetMain\ndsar=target.dsar\nnocache=true\ndsar.memory.use=" + memory + "\n",
          "res:fixture/data.txt");
      assertTrue(out.contains(STARTED) && out.contains("fixture/data.txt=from the dsar url=null"), memory + ": " + out);
    }
  }

  @Test
  void startupPropertiesNameTheAppletsArchiveBeforeTheDsarList() throws Exception {
    Archives.jar(new File(s.codeBase, "applet.jar"), Archives.classes(TargetApplet.class), Map.of());
    Archives.jar(new File(s.codeBase, "lib.jar"), Archives.classes(TargetMain.class), Map.of());
    s.write("java/startup.properties", "applet.number=2\napplet.0.class=some.Other\napplet.0.dsar=none.jar\n"
        + "applet.1.class=fixture.TargetApplet\napplet.1.dsar=applet.jar\n");
    String out = s.run("applet=fixture.TargetApplet\ndsar=lib.jar\n");
    assertTrue(out.contains("later frames: [Enovia Portal on null] shown=true"), out);
  }

  @Test
  void archiveFoundOnDemandInTheSecondFolder() throws Exception {
    File first = new File(dir, "first"), second = new File(dir, "second");
    Archives.jar(new File(first, "other.jar"), Archives.classes(Other.class), Map.of());
    targetJar(second);
    String out = s.run("MainClass=fixture.TargetMain\ndsar=JAR\nRTVs=" + first.getAbsolutePath().replace('\\', '/')
        + File.pathSeparator + second.getAbsolutePath().replace('\\', '/') + "\n");
    assertTrue(out.contains(STARTED), out);
  }

  @Test
  void cacheIsReadOnTheNextStartAndWipedForANewVersion() throws Exception {
    File jar = targetJar(s.codeBase);
    String props = "MainClass=fixture.TargetMain\ndsar=target.jar\n";
    s.run(props);
    File cached = new File(dir, "cache/target.jar");
    assertTrue(cached.isFile());
    jar.delete();
    assertTrue(s.run(props).contains(STARTED), s.output);

    s.write("java/version.properties", "version=3.0\n");
    assertFalse(s.run(props).contains(STARTED), s.output);
    assertFalse(cached.exists());

    targetJar(s.codeBase);
    assertTrue(s.run(props + "cache=readonly\ncache.location=" + new File(dir, "ro").getAbsolutePath().replace('\\', '/') + "\n")
        .contains(STARTED), s.output);
    assertFalse(new File(dir, "ro/target.jar").exists() || new File(dir, "ro/cache.properties").exists());
  }

  @Test
  void localeOfRunPropertiesPicksTheLanguage() throws Exception {
    targetJar(s.codeBase);
    assertTrue(s.run("MainClass=fixture.TargetMain\ndsar=target.jar\nlocale=fr, FR\n").contains("lang=fr"), s.output);
  }

  @Test
  void nomadWaitingWindowShowsWhileLoadingOnly() throws Exception {
    Archives.jar(new File(s.codeBase, "target.jar"), Archives.classes(TargetMain.class, TargetApplet.class), Map.of());
    String out = s.run("applet=fixture.TargetApplet\ndsar=target.jar\nhostName=NONE\n");
    assertTrue(out.contains("new frames: [Please wait...]" + NL) && out.contains("later frames: shown=false"), out);

    out = s.run("MainClass=fixture.TargetMain\ndsar=target.jar\nhostName=NONE\n");
    assertTrue(out.contains(STARTED) && out.contains(" frames:" + NL), out);
  }

  @Test
  void caaRtvsFoldersAreSearched() throws Exception {
    File rtv = new File(dir, "rtv");
    targetJar(rtv);
    String out = s.run(false, Map.of("CAA_RTVS", rtv.getAbsolutePath()), "MainClass=fixture.TargetMain\ndsar=target.jar\nCAA_RTVS_enabled=true\n");
    assertTrue(out.contains(STARTED), out);
    out = s.run(false, Map.of("CAA_RTVS", rtv.getAbsolutePath() + File.pathSeparator + "+"), "MainClass=fixture.TargetMain\ndsar=target.jar\nCAA_RTVS_enabled=true\n");
    assertTrue(out.contains(STARTED), out);
  }

  @Test
  void resourcesComeFromTheArchivesThenTheCodeBases() throws Exception {
    targetJar(s.codeBase);
    s.write("java/fixture/page.txt", "from the code base");
    String out = s.run("MainClass=fixture.TargetMain\ndsar=target.jar\n", "res:fixture/data.txt", "res:fixture/page.txt");
    assertTrue(out.contains("fixture/data.txt=from the jar url=null"), out);
    assertTrue(out.contains("fixture/page.txt=from the code base url=" + new File(s.codeBase, "fixture/page.txt").toURI().toURL()), out);
  }

  @Test
  void dsarHookNamesTheArchiveOfAClass() throws Exception {
    targetJar(s.codeBase);
    Archives.jar(new File(s.codeBase, "other.jar"), Archives.classes(Other.class), Map.of());
    String out = s.run("MainClass=fixture.TargetMain\ndsar=target.jar\n", "hook");
    assertTrue(out.contains("other=Other from com.lanvebex.catweb.dsarstartup.sun.SunClassLoader"), out);
  }
}
