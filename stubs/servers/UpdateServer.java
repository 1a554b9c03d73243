// Stand-in for the app-update server: serves the files of a directory (version.json, APKs) over HTTP.
// Run: java stubs/servers/UpdateServer.java [directory] [port]  (defaults: updates, 18082)
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UpdateServer {
    private final HttpServer server;

    /** Serves GET /name as the file name under directory; anything else is 404. */
    public UpdateServer(Path directory, int port) throws IOException {
        Path root = directory.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type",
                    file.toString().endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Paths.get(args.length > 0 ? args[0] : "updates"),
                args.length > 1 ? Integer.parseInt(args[1]) : 18082);
        server.start();
        System.out.println("UpdateServer on port " + server.port());
    }
}
