/*
 * Runs the startup applet the way a page would. Each test builds a fresh URLClassLoader over the
 * compiled startup classes and instantiates the startup through it. It gets proxy stub and context
 * objects that answer from a parameter map and record every showDocument URL in shown. The tests
 * then call init and read back the labels and buttons the applet lays out. They cover two starts
 * sharing one loader, a second start after a failed first, the reinstall panel in two languages,
 * and a refused certificate.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import fixture.TargetApplet;
import fixture.TargetMain;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DSARStartup2 as an applet, through a plain AppletStub and AppletContext. Each start has its own
 * loader of the startup's classes, so its own statics.
 */
class AppletModeTest {
  /**
   * Per-test folder; the code base is its java subfolder, and the install pages are resolved
   * against the folder itself.
   */
  @TempDir
  File dir;
  /**
   * URLs passed to showDocument by the applets of one test, in call order.
   */
  final List<URL> shown = new ArrayList<>();

  /**
   * Parented on the platform loader, so the startup and its statics come only from target/classes
   * and never from the test's class path.
   */
  static ClassLoader startupLoader(boolean nativeLayer) throws Exception {
    return new URLClassLoader(new URL[] { new File("target/classes").toURI().toURL() }, ClassLoader.getPlatformClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // With nativeLayer false, every class of the vmnative package is refused; the reinstall
        // test pairs this with the message that the native layer was never installed.
        if (!nativeLayer && name.startsWith("com.lanvebex.catweb.vmnative."))
          throw new ClassNotFoundException(name);
        return super.loadClass(name, resolve);
      }
    };
  }

  static Applet startup(ClassLoader loader, File codeBase, Map<String, String> params, List<URL> shown) throws Exception {
    // Created through the given loader, so the instance uses that loader's statics; two calls with
    // one loader share them.
    Applet applet = (Applet) loader.loadClass("com.lanvebex.catweb.dsarstartup.DSARStartup2").getDeclaredConstructor().newInstance();
    // Only showDocument has an effect, appending its URL to shown; every other context method
    // returns null.
    AppletContext context = (AppletContext) Proxy.newProxyInstance(loader, new Class<?>[] { AppletContext.class }, (p, m, a) -> {
      if (m.getName().equals("showDocument"))
        shown.add((URL) a[0]);
      return null;
    });
    // File.toURI ends a folder URL with a slash only when the folder exists, and the "..",
    // resolved below, needs that slash to reach the parent folder.
    URL base = codeBase.toURI().toURL();
    // The document base is the parent of the code base, so for dir/java/ it is dir/. isActive must
    // answer a boolean, since a proxy that returns null for a primitive result throws.
    applet.setStub((AppletStub) Proxy.newProxyInstance(loader, new Class<?>[] { AppletStub.class }, (p, m, a) -> switch (m.getName()) {
      case "getParameter" -> params.get(a[0]);
      case "getCodeBase" -> base;
      case "getDocumentBase" -> new URL(base, "..");
      case "getAppletContext" -> context;
      case "isActive" -> true;
      default -> null;
    }));
    return applet;
  }

  /** The texts of the labels and buttons that the applet shows, waiting up to 20 s for them. */
  static List<String> texts(Applet applet, int count) throws InterruptedException {
    List<String> texts = new ArrayList<>();
    // Polls every 100 ms, up to 200 times, because the components may appear after init returns; a
    // list still shorter than count is returned as it is.
    for (int i = 0; i < 200 && texts.size() < count; i++) {
      Thread.sleep(100);
      // Rebuilt on each poll, so the result is the latest snapshot of the components.
      texts.clear();
      // A component that is neither a Label nor a Button is listed by its class name, which is how
      // the target applet's panel is recognized.
      for (Component c : applet.getComponents())
        texts.add(c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getLabel() : c.getClass().getName());
    }
    return texts;
  }

  /**
   * Puts a jar of both fixture classes into the code base that Startups lays out.
   */
  private Startups codeBase() throws Exception {
    Startups s = new Startups(dir);
    Archives.jar(new File(s.codeBase, "target.jar"), Archives.classes(TargetMain.class, TargetApplet.class), Map.of());
    return s;
  }

  /**
   * Starts with code base dir/java under the given default locale and waits for the three
   * components of the reinstall panel. It reads their texts before pressing OK. The old locale is
   * restored even when the start throws.
   */
  private List<String> reinstallPanel(boolean nativeLayer, Locale locale) throws Exception {
    Locale old = Locale.getDefault();
    Locale.setDefault(locale);
    try {
      Applet applet = startup(startupLoader(nativeLayer), new File(dir, "java"), Map.of("applet", "fixture.TargetApplet", "dsar", "target.jar"), shown);
      applet.init();
      List<String> texts = texts(applet, 3);
      // The third component is the OK button, pressed by dispatching an action event to it
      // directly.
      Component ok = applet.getComponent(2);
      ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
      return texts;
    } finally {
      Locale.setDefault(old);
    }
  }

  @Test
  void startupsOfOnePageShareTheFirstOnesClassLoader() throws Exception {
    Startups s = codeBase();
    Map<String, String> params = Map.of("applet", "fixture.TargetApplet", "dsar", "target.jar",
        "cache.location", new File(dir, "cache").getPath());
    ClassLoader loader = startupLoader(true);
    Applet first = startup(loader, s.codeBase, params, shown), second = startup(loader, s.codeBase, params, shown);
    Thread waiting = new Thread(second::init);
    waiting.start();
    first.init();
    // Bounded wait; a hang shows up below as missing or differing texts.
    waiting.join(20000);
    List<String> firstTexts = texts(first, 1), secondTexts = texts(second, 1);
    assertEquals(List.of(TargetApplet.class.getName()), firstTexts);
    assertEquals(firstTexts, secondTexts);
    assertSame(first.getComponent(0).getClass(), second.getComponent(0).getClass());
  }

  @Test
  void laterStartupsGiveUpAfterAFailedFirstOne() throws Exception {
    Startups s = codeBase();
    Map<String, String> params = Map.of("applet", "fixture.TargetApplet", "dsar", "target.jar");
    ClassLoader loader = startupLoader(false);
    Applet first = startup(loader, s.codeBase, params, shown), second = startup(loader, s.codeBase, params, shown);
    first.init();
    Thread waiting = new Thread(second::init);
    // A daemon, so that if it hangs it does not keep the test JVM alive.
    waiting.setDaemon(true);
    waiting.start();
    waiting.join(10000);
    assertFalse(waiting.isAlive());
  }

  @Test
  void reinstallPanelGivesTheReasonAndOpensTheInstallPage() throws Exception {
    codeBase();
    assertEquals(List.of("La couche native de l'application doit être installée.", "La couche native n'a jamais été installée.", "OK"),
        reinstallPanel(false, Locale.FRANCE));
    // Removing the code base's version.properties turns the second reason into a new version being
    // available.
    new File(dir, "java/version.properties").delete();
    assertEquals(List.of("The application's native layer must be installed.", "A new version is available.", "OK"),
        reinstallPanel(true, new Locale("es", "ES")));
    assertEquals(List.of(new URL(dir.toURI().toURL(), "install_fr.html"), new URL(dir.toURI().toURL(), "install_en.html")), shown);
  }

  @Test
  void refusedCertificateGivesItsReason() throws Exception {
    codeBase();
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {
        if (perm instanceof AllPermission)
          throw new SecurityException("refused");
      }
    });
    try {
      assertEquals("The certificate was refused.", reinstallPanel(true, Locale.ENGLISH).get(1));
    } finally {
      System.setSecurityManager(null);
    }
  }
}
