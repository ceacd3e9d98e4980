package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the link shortener https://shortener.example/make.php that UrlShortener posts
 * the invite link to. It listens on loopback: POST /make.php with the form fields url and
 * timestamp stores the url under a new short code and answers the short link as the body;
 * GET /<code> redirects to the stored url.
 */
public class ShortenerServer {

    private static HttpServer server;
    private static final Map<String, String> links = new ConcurrentHashMap<>();
    private static final AtomicInteger lastCode = new AtomicInteger();

    /**
     * Starts the server on the given port (0 takes a free one) and returns the address for the
     * app's "shortener_url" setting.
     */
    public static String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST") && path.equals("/make.php")) {
                String url = parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).get("url");
                if (url == null || url.isEmpty()) {
                    answer(exchange, 400, "missing url");
                    return;
                }
                String code = Integer.toString(lastCode.incrementAndGet(), 36);
                links.put(code, url);
                answer(exchange, 200, base + code);
            } else if (links.containsKey(path.substring(1))) {
                exchange.getResponseHeaders().set("Location", links.get(path.substring(1)));
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else {
                answer(exchange, 404, "unknown link");
            }
        });
        server.start();
        return base + "make.php";
    }

    public static void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes "a=1&b=2" (a form body or a query) into its fields. */
    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return fields;
    }
}
