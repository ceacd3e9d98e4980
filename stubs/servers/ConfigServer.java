package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stands in for the config server https://api.example/svrdata/v20/index.php that
 * ServerDataRequest asks for the drawer's social networks and contacts, the credit tasks and the
 * short-link key. It listens on loopback and answers each query (id, locale, existing_credits,
 * timestamp, referrer) with the JSON of model.ServerResponse, read from the data file on every
 * request (svrdata.json beside this file). The app filters the tasks by language itself, so the
 * whole file is served.
 */
public class ConfigServer {

    private static HttpServer server;

    /**
     * Starts the server on the given port (0 takes a free one) and returns the address for the
     * app's "server_url" setting.
     */
    public static String start(int port, File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/svrdata/v20/index.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // The app always sends its id; a request without one is not the app's query.
            boolean isQuery = ShortenerServer.parseForm(query == null ? "" : query).containsKey("id");
            byte[] body = isQuery ? Files.readAllBytes(dataFile.toPath()) : "missing id".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", isQuery ? "application/json; charset=utf-8" : "text/plain");
            exchange.sendResponseHeaders(isQuery ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/svrdata/v20/index.php";
    }

    public static void stop() {
        server.stop(0);
    }
}
