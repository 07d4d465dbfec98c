/*
 * Stand-in for the music site http://www.music-site.example/, whose server can't be had here.
 * A small HTTP server on 127.0.0.1: it keeps the push token that a POST to
 * /_serverScripts/updateAppToken.php carries for each userID, answers JSON, and serves the files of
 * its folder (art.png: album art). start() points the JVM's HTTP proxy setting at it, so that the
 * app's URLs stay as written.
 */
package example.musicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MusicSite {

    /** The push token of each user id */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public static MusicSite start() throws IOException {
        MusicSite site = new MusicSite(Paths.get("stubs/example/musicsite"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
        return site;
    }

    private MusicSite(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_serverScripts/updateAppToken.php", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    params.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
                }
            }
            boolean saved = exchange.getRequestMethod().equals("POST")
                    && params.containsKey("userID") && params.containsKey("token");
            if (saved) {
                tokens.put(params.get("userID"), params.get("token"));
            }
            send(exchange, saved ? 200 : 400, "application/json", ("{\"saved\":" + saved + "}").getBytes(UTF_8));
        });
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
