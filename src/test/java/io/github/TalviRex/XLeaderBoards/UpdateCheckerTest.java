/*
 * Serves a version string from a local HTTP server and starts the plug-in three times against it
 * with check-updates on. It expects the newer-version message while 1.0.2 is served and the
 * latest-version message for 1.0.1. Once the server is stopped, it expects a could-not-check
 * message with the plug-in still enabled.
 */
package io.github.TalviRex.XLeaderBoards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest {

    @Test
    void logsWhatTheConfiguredAddressAnswers() throws Exception {
        // An array rather than a String, so the handler lambda sees the value the test changes
        // before the second start.
        String[] latest = {"1.0.2"};
        // Port 0 lets the system pick a free port, which is read back to build url.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/version", exchange -> {
            byte[] body = latest[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/version";
        try {
            try (StandIn s = new StandIn("h2", "1.21.4", "check-updates", "true", "update-checker-url", url)) {
                s.awaitOutput("A new version is available: 1.0.2 (you are using 1.0.1).");
            }
            latest[0] = "1.0.1";
            try (StandIn s = new StandIn("h2", "1.21.4", "check-updates", "true", "update-checker-url", url)) {
                s.awaitOutput("You are using the latest version (1.0.1).");
            }
        } finally {
            http.stop(0);
        }
        try (StandIn s = new StandIn("h2", "1.21.4", "check-updates", "true", "update-checker-url", url)) {
            s.awaitOutput("Could not check for updates");
            assertTrue(s.plugin.isEnabled());
        }
    }
}
