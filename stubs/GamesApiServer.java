// Stand-in for the games API (www.games-api.example) and its icon host (www.games-provider.example),
// which can't be reached here; stubs/hosts sends both names to 127.0.0.1.
// Run as root, since the app's URLs have no port: java stubs/GamesApiServer.java stubs/games.json stubs/icons
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serves the games file to any request whose Authorization header starts with "Basic ", without
 * checking the token, and serves any regular file in the icon folder as PNG.
 */
public class GamesApiServer {

    public static void main(String[] args) throws IOException {
        Path games = Path.of(args[0]);
        Path icons = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // GET /api/games/topbasketgames: the data file, for a request with a Basic token.
        server.createContext("/api/games/topbasketgames", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                send(exchange, 401, "application/json", new byte[0]);
            } else {
                send(exchange, 200, "application/json", Files.readAllBytes(games));
            }
        });
        // GET /api/games/basketimgs/NAME: the file NAME from the icon folder.
        server.createContext("/api/games/basketimgs/", exchange -> {
            Path icon = icons.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(icon)) {
                send(exchange, 200, "image/png", Files.readAllBytes(icon));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        });
        server.start();
        System.out.println("Games API stand-in on http://127.0.0.1:80");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
