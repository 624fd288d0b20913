/*
 * Before each test, serves the temp folder with CodeBaseServer on a free port, and stops it after.
 * Each run gets a codebase line pointing at the server's java folder. One test names the jar; the
 * other lets the startup find it through the server.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import codebaseserver.CodeBaseServer;
import com.sun.net.httpserver.HttpServer;
import fixture.TargetMain;
import java.io.File;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Standalone starts whose code base is read from CodeBaseServer over http. */
class HttpCodeBaseTest {
  @TempDir
  File dir;
  Startups s;
  HttpServer server;
  String codeBase;

  @BeforeEach
  void serve() throws Exception {
    s = new Startups(dir);
    Archives.jar(new File(s.codeBase, "target.jar"), Archives.classes(TargetMain.class), Map.of());
    // Port 0 lets the system pick a free port, read back through getAddress.
    server = CodeBaseServer.start(dir, 0);
    codeBase = "codebase=http://127.0.0.1:" + server.getAddress().getPort() + "/java\n";
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  @Test
  void mainClassReadOverHttp() throws Exception {
    String out = s.run(codeBase + "MainClass=fixture.TargetMain\ndsar=target.jar\n", "a", "b");
    assertTrue(out.contains("main a b " + StandaloneTest.STARTED + ".SunBrowserStuff lang=en"), out);
  }

  @Test
  void archiveFoundThroughTheServersIndex() throws Exception {
    // dsar=JAR with an empty RTVs list leaves the server as the place to find the archive, and the
    // output must show it being loaded over http.
    String out = s.run(codeBase + "MainClass=fixture.TargetMain\ndsar=JAR\nRTVs=\n");
    assertTrue(out.contains(StandaloneTest.STARTED) && out.contains("Loading archive http://127.0.0.1:"), out);
  }
}
