/*
 * Runs a small HTTP server on the loopback address that answers set paths with a fixed status and
 * body, for tests that load data over HTTP. A test builds it, adds routes with chained route
 * calls, passes url addresses to the code under test and closes it, best with try-with-resources.
 * Each request records its User-Agent and query string in volatile fields, so the test thread sees
 * the values the server thread wrote.
 */
package support;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on 127.0.0.1 for the tests; it remembers the last request's User-Agent. */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    public volatile String lastUserAgent;
    public volatile String lastQuery;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    public LocalServer route(String path, int status, String body) {
        // A context matches its path and any longer path that starts with it.
        server.createContext(path, exchange -> {
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            lastQuery = exchange.getRequestURI().getQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which tells the server the reply has no body
            // at all.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Returns the same server so routes can be chained.
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
