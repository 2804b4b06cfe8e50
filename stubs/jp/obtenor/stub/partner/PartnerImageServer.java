/*
 * STAND-IN, for tests and the start only (test-source root stubs/; the app never holds it).
 * It plays the partner app's image host: a tiny HTTP server on loopback (127.0.0.1, a free port)
 * that serves the files it is given, by file name, so the addresses the partner stand-in hands to
 * the app (http://127.0.0.1:PORT/NAME) give real bytes to the app's Volley grid and ImageSaveTask.
 */
package jp.obtenor.stub.partner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves files by their names; names must be unique and plain (letters, digits, '.', '-', '_'). */
public class PartnerImageServer {

    private final Map<String, File> files = new ConcurrentHashMap<>();
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Makes the file available under its name. */
    public void add(File file) {
        files.put(file.getName(), file);
    }

    /** The file's address on this server (started). */
    public String address(File file) {
        return "http://127.0.0.1:" + port() + "/" + file.getName();
    }

    /** Names of the files sent so far, in order (one per successful request). */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = files.get(name);
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        served.add(name);
    }
}
