// A small stand-in for the event data server (xmlapp.eventhost.example), for tests and the local start.
package eu.valritor.eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files under a root folder by URL path on 127.0.0.1 at a free port: GET /4542/Day.xml
 * answers root/4542/Day.xml. The request URI may also be absolute
 * (GET http://xmlapp.eventhost.example/4542/Day.xml), as sent to an HTTP proxy; only its path is
 * used. So after {@link #pointAppAtIt()} the app's unchanged URLs reach this server. Missing files
 * and paths outside the root get 404, methods other than GET get 405.
 */
public final class EventServer {
    private final HttpServer server;
    private final File root;

    private EventServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving root on 127.0.0.1 at a free port. */
    public static EventServer start(File root) throws IOException {
        EventServer s = new EventServer(root);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server, and clears the proxy properties if they point at it. */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            clearProxy();
        }
        server.stop(0);
    }

    /** Sends the JVM's plain-HTTP traffic through this server as proxy (localhost|127.* stays direct). */
    public void pointAppAtIt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /** Undoes {@link #pointAppAtIt()}. */
    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "Method not allowed\n".getBytes("UTF-8"));
                return;
            }
            String path = ex.getRequestURI().getPath(); // also the path part of an absolute URI
            File f = path == null ? null : new File(root, path).getCanonicalFile();
            if (f == null || !f.isFile() || !f.toPath().startsWith(root.toPath())) {
                send(ex, 404, "text/plain", ("Not found: " + path + "\n").getBytes("UTF-8"));
                return;
            }
            send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) return "application/xml; charset=utf-8";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** Serves the folder given (default stubs/eventdata) until killed, and prints its port. */
    public static void main(String[] args) throws IOException {
        EventServer s = start(new File(args.length > 0 ? args[0] : "stubs/eventdata"));
        System.out.println("EventServer serving " + s.root + " on 127.0.0.1:" + s.port());
        System.out.println("try: curl -x http://127.0.0.1:" + s.port()
                + " http://xmlapp.eventhost.example/4542/Day.xml");
    }
}
