/*
 * Runs one JDK HttpServer on localhost at a fixed port, started in the constructor and stopped at
 * once by close, so only one instance can be bound at a time. A single handler answers every path.
 * An override set through serve wins; otherwise the classpath resource under /www is sent, and if
 * there is none, an empty 404.
 */
package com.DraleRo.OumKalthoum;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The server on this machine that the playlists' remote entries name (http://localhost:8089/):
 * it serves src/test/resources/www, and a test may replace any path with its own status and body.
 */
final class TestServer implements AutoCloseable {
    static final int PORT = 8089;

    private final HttpServer server;
    private final Map<String, Integer> statuses = new HashMap<>();
    private final Map<String, byte[]> bodies = new HashMap<>();

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Keys are the path only, so a query string never changes which override applies.
            int status = statuses.getOrDefault(path, 200);
            byte[] body = bodies.get(path);
            if (body == null) {
                try (InputStream in = TestServer.class.getResourceAsStream("/www" + path)) {
                    if (in == null) {
                        status = 404;
                        body = new byte[0];
                    } else {
                        body = in.readAllBytes();
                    }
                }
            }
            // The type is chosen by suffix alone, for overrides too; anything else, including a
            // 404, is labelled text/html.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/x-wav" : path.endsWith(".xml") ? "text/xml" : "text/html");
            // A length of -1 tells HttpServer there is no body, so an empty override or a 404
            // sends headers only.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Answers the path with this status and body from now on. */
    TestServer serve(String path, int status, String body) {
        statuses.put(path, status);
        bodies.put(path, body.getBytes());
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
