// Stand-in for the account and project-file REST service of AuthSession and ProjectFilesFragment (paths under /api/one/v1/).
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds companies, users, tokens, projects and files in memory, seeded by lines ("company ID NAME
 * [PARENT]", "user NAME PASSWORD COMPANY [EMAIL]", "project ID COMPANY NAME...", "file ID PROJECT
 * MODIFIED NAME [CONTENT...]"; content is sent a char a byte). Answers POST login/, GET me/ (the user's company), projects/,
 * projects/ID/data/[FID/[download/]], and POST projects/ID/data/ (400: invalid upload target).
 * Run: java RestServer.java [port] [seed-file].
 */
public class RestServer {
    public final Map<String, String[]> companies = new ConcurrentHashMap<>();
    public final Map<String, String[]> users = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String[]> projects = new ConcurrentHashMap<>();
    public final Map<String, String[]> files = new ConcurrentHashMap<>();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        RestServer rest = new RestServer();
        if (args.length > 1) {
            Files.readAllLines(Path.of(args[1])).forEach(rest::load);
        }
        rest.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("REST stand-in on " + rest.server.getAddress());
    }

    /** Adds what one seed line describes; blank lines and # comments are skipped. */
    public void load(String line) {
        String[] f = line.trim().split("\\s+", 5);
        switch (f[0]) {
            case "company" -> companies.put(f[1], new String[]{f[2], f.length > 3 ? f[3] : null});
            case "user" -> users.put(f[1], new String[]{f[2], f[3], f.length > 4 ? f[4] : f[1] + "@example.com"});
            case "project" -> projects.put(f[1], new String[]{f[2], line.trim().split("\\s+", 4)[3]});
            case "file" -> files.put(f[1], new String[]{f[2], f[3], f[4].split(" ", 2)[0], f[4].contains(" ") ? f[4].split(" ", 2)[1] : ""});
            default -> { }
        }
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/one/v1/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/api/one/v1/".length()).split("/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = ex.getRequestMethod().equals("POST");
        if (path[0].equals("login") && post) {
            String[] user = users.get(field(body, "username"));
            if (user == null || !user[0].equals(field(body, "password"))) {
                send(ex, 400, "{\"non_field_errors\": [\"Unable to log in with provided credentials.\"]}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, field(body, "username"));
            send(ex, 200, "{\"token\": " + q(token) + ", \"user\": {\"username\": " + q(field(body, "username")) + ", \"email\": " + q(user[2]) + "}}");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String userName = auth == null ? null : tokens.get(auth.replace("Token ", ""));
        if (userName == null) {
            send(ex, 401, "{\"detail\": \"Authentication credentials were not provided.\"}");
            return;
        }
        String companyId = users.get(userName)[1];
        String[] project = path.length > 1 ? projects.get(path[1]) : null;
        boolean ownProject = project != null && project[0].equals(companyId);
        if (path[0].equals("me")) {
            String[] company = companies.getOrDefault(companyId, new String[]{"", null});
            String[] parent = company[1] == null ? null : companies.get(company[1]);
            send(ex, 200, "{\"id\": " + q(companyId) + ", \"name\": " + q(company[0]) + (parent == null ? "" : ", \"parent_company\": {\"id\": " + q(company[1]) + ", \"name\": " + q(parent[0]) + "}") + "}");
        } else if (path[0].equals("projects") && path.length == 1) {
            List<String> items = new ArrayList<>();
            projects.forEach((id, p) -> { if (p[0].equals(companyId)) items.add("{\"id\": " + q(id) + ", \"name\": " + q(p[1]) + "}"); });
            sendList(ex, items);
        } else if (path[0].equals("projects") && path.length >= 3 && path[2].equals("data") && post) {
            String name = field(body, "name");
            if (!ownProject || name == null) {
                send(ex, 400, "{\"detail\": \"invalid upload target\"}");
                return;
            }
            int next = 1000 + files.size();
            while (files.containsKey(String.valueOf(next))) {
                next++;
            }
            String id = String.valueOf(next);
            String content = field(body, "content");
            files.put(id, new String[]{path[1], Instant.now().toString(), name, content == null ? "" : content});
            send(ex, 201, entry(id));
        } else if (path[0].equals("projects") && path.length == 3 && ownProject) {
            List<String> items = new ArrayList<>();
            files.forEach((id, f) -> { if (f[0].equals(path[1])) items.add(entry(id)); });
            sendList(ex, items);
        } else if (path[0].equals("projects") && path.length >= 4 && ownProject && files.containsKey(path[3])
                && files.get(path[3])[0].equals(path[1])) {
            if (path.length == 5 && path[4].equals("download")) {
                byte[] data = files.get(path[3])[3].getBytes(StandardCharsets.ISO_8859_1);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } else {
                send(ex, 200, entry(path[3]));
            }
        } else {
            send(ex, 404, "{\"detail\": \"Not found.\"}");
        }
    }

    String entry(String id) {
        String[] f = files.get(id);
        return "{\"id\": " + q(id) + ", \"name\": " + q(f[2]) + ", \"modified\": " + q(f[1]) + ", \"size\": "
                + f[3].getBytes(StandardCharsets.UTF_8).length + ", \"project\": {\"id\": " + q(f[0]) + ", \"name\": " + q(projects.get(f[0])[1]) + "}}";
    }

    void sendList(HttpExchange ex, List<String> items) throws IOException {
        Matcher size = Pattern.compile("page_size=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        List<String> page = size.find() ? items.subList(0, Math.min(items.size(), Integer.parseInt(size.group(1)))) : items;
        send(ex, 200, "{\"count\": " + items.size() + ", \"next\": null, \"results\": [" + String.join(", ", page) + "]}");
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A string member of a flat JSON object, or null. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
