/*
 * Stand-in for the app's servers (the promo server of AdsActivity, "https://ads-server.example/",
 * and the theme server of ThemesActivity), which cannot be had. It serves every file under a data folder (stubs/data) at its relative path,
 * one handler per file, for GET and POST alike (the promo list is asked for with a form POST).
 * In JSON files the text {{base}} becomes this server's own address, so they can link to images
 * served here. More data (e.g. a theme catalogue) is served by adding files to the folder.
 *
 * Start: java -cp target/classes server.DataServer [port, default 8090] [data folder, default stubs/data]
 * The app's promo_server_url and theme_server_url point at http://localhost:8090/ (the system
 * properties promo.base.url and theme.base.url override them, as the tests do).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataServer {

    /** Starts serving the files under dataDir on localhost; port 0 picks a free port. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dataDir)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            String path = "/" + dataDir.relativize(file).toString().replace('\\', '/');
            server.createContext(path, new FileHandler(path, file));
        }
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Serving " + dataDir.toAbsolutePath() + " at http://localhost:" + server.getAddress().getPort() + "/");
    }

    static class FileHandler implements HttpHandler {
        private final String path;
        private final Path file;

        FileHandler(String path, Path file) {
            this.path = path;
            this.file = file;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try (InputStream request = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
                request.readAllBytes();
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                String type = "application/octet-stream";
                if (name.endsWith(".json")) {
                    type = "application/json; charset=utf-8";
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                    body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
                } else if (name.endsWith(".png")) {
                    type = "image/png";
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        }
    }
}
