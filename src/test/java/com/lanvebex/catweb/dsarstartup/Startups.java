package com.lanvebex.catweb.dsarstartup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts DSARStartup2 standalone in a child JVM, as a user does: its working directory holds
 * run.properties and the code base java/, which has the shipped version, startup and message files.
 * Only the startup and the native layer's stand-in are on its class path.
 */
class Startups {
  final File dir;
  final File codeBase;
  String output;
  int exitCode;

  Startups(File dir) throws IOException {
    this.dir = dir;
    codeBase = new File(dir, "java");
    codeBase.mkdirs();
    for (File f : new File("java").listFiles())
      if (f.getName().endsWith(".properties"))
        Files.copy(f.toPath(), new File(codeBase, f.getName()).toPath());
    write("java/startup.properties", "applet.number=0\n");
  }

  File write(String name, String text) throws IOException {
    return Archives.write(new File(dir, name), text.getBytes(StandardCharsets.UTF_8));
  }

  /** Runs DSARStartup2.main, or main2 when main2 is true; run.properties gets the lines given. */
  String run(boolean main2, Map<String, String> env, String runProperties, String... args) throws Exception {
    write("run.properties", "cache.location=" + new File(dir, "cache").getAbsolutePath().replace('\\', '/') + "\n" + runProperties);
    File launcher = write("Launcher.java", "class Launcher { public static void main(String[] a) { "
        + "com.lanvebex.catweb.dsarstartup.DSARStartup2.main" + (main2 ? "2" : "") + "(a); } }");
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-cp", new File("target/classes").getAbsolutePath(),
        "-Djava.library.path=" + new File("target/native").getAbsolutePath(), launcher.getPath()));
    command.addAll(List.of(args));
    ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
    pb.environment().putAll(env);
    Process p = pb.start();
    p.getOutputStream().close();
    if (!p.waitFor(60, TimeUnit.SECONDS))
      p.destroyForcibly();
    output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    exitCode = p.waitFor();
    return output;
  }

  String run(String runProperties, String... args) throws Exception {
    return run(false, Map.of(), runProperties, args);
  }
}
