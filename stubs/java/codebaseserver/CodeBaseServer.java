// A stand-in for the code base server, which can't be had: it serves a folder over plain HTTP on
// 127.0.0.1, with the archive index of /cgi-bin/PLLindexClass.cgi that HTTPArchiveRTV reads.
package codebaseserver;

import com.lanvebex.catweb.dsarstartup.ArchiveHelper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

public class CodeBaseServer {
  public static HttpServer start(File folder, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", x -> {
      byte[] body;
      try {
        String path = x.getRequestURI().getPath();
        body = path.equals("/cgi-bin/PLLindexClass.cgi") ? index(folder, x.getRequestURI().getQuery())
            : Files.readAllBytes(new File(folder, path).toPath());
      } catch (IOException e) {
        x.sendResponseHeaders(404, -1);
        x.close();
        return;
      }
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.start();
    return server;
  }

  /**
   * The query is the extension then the code base's path, e.g. ".jar/java/". Each archive's name
   * is followed by its entries and an empty line; one more empty line ends the list.
   */
  static byte[] index(File folder, String query) throws IOException {
    String ext = query.startsWith(".dsar") ? ".dsar" : ".jar";
    File dir = new File(folder, query.substring(ext.length()));
    StringBuilder sb = new StringBuilder();
    for (String name : ArchiveHelper.getAllNames(dir.getPath(), ext)) {
      String file = new File(dir, name).getPath();
      sb.append(name).append('\n');
      for (Object e : ext.equals(".jar") ? ArchiveHelper.getZipFileEntries(file) : ArchiveHelper.getDSarFileEntries(file))
        sb.append(e).append('\n');
      sb.append('\n');
    }
    sb.append('\n');
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (OutputStream out = new DeflaterOutputStream(bytes)) {
      out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
    return bytes.toByteArray();
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }
}
