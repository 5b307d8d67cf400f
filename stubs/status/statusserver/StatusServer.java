// Stand-in for the publisher's status server (.../service/check/), which can't be had here: a small working
// replacement on this machine, reading its answers from a data file (answers.properties beside this folder).
// check_1000.php?app=...&lng=... answers what the data says of that app in that language (stop, or
// bannerId|interstitialId), and an empty body for one it doesn't hold; stop_1000.php?app=... answers the stop
// page's script, which writes that app's message, linked to its store page, into #ins-my.
// Start, from the project's root: java stubs/status/statusserver/StatusServer.java [port [data file]]
package statusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StatusServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/status/answers.properties"));
        System.out.println("status server on http://127.0.0.1:" + port + "/service/check/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        Properties answers = new Properties();
        try (Reader in = Files.newBufferedReader(data)) {
            answers.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/service/check/check_1000.php", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, "text/plain", answers.getProperty(query.get("app") + "." + query.get("lng"), ""));
        });
        server.createContext("/service/check/stop_1000.php", exchange -> {
            String app = query(exchange).get("app");
            String message = answers.getProperty(app + ".message", "").replace("'", "\\'");
            reply(exchange, "application/javascript", "document.getElementById('ins-my').innerHTML = "
                + "'<a href=\"market://details?id=" + app + "\">" + message + "</a>';");
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
