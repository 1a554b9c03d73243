// Stand-in for the GraphQL upload service (https://graphql.platform.example/graphql) of GraphQlClient and the upload URLs it hands out.
package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GraphQlClient's queries (GET ?query=) and mutations (JSON body) from the folders, assets,
 * files and parts it holds; error members for what it lacks. Parts are PUT to the upload URLs it
 * hands out (/upload/FILE_ID/PART) and answered with their ETag; an empty part, or one whose size
 * differs from the file spec, is refused (400). Run: java GraphQlServer.java [port] [folderId=name ...].
 */
public class GraphQlServer {
    static final Pattern OPERATION = Pattern.compile("(createAssetV3|addFileV2|multipartUploadURL|completeMultipartUpload|completeAsset|triggerUavProcessing|searchProjectV2)\\s*\\(");
    static final Pattern ARGUMENT = Pattern.compile("(\\w+)\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([\\w.-]+))");

    public static final class Asset {
        public String id, name, folderId, projection;
        public boolean completed, processing;
    }

    public static final class FileRecord {
        public String id, assetId, name, etag;
        public long size;
        public byte[] data;
        public boolean completed;
    }

    public final Map<String, String> folders = new ConcurrentHashMap<>();
    public final Map<String, Asset> assets = new ConcurrentHashMap<>();
    public final Map<String, FileRecord> files = new ConcurrentHashMap<>();
    int nextId = 1;
    ServerSocket socket;
    final ExecutorService pool = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        GraphQlServer graphQl = new GraphQlServer();
        for (int i = 1; i < args.length; i++) {
            String[] folder = args[i].split("=", 2);
            graphQl.folders.put(folder[0], folder.length > 1 ? folder[1] : folder[0]);
        }
        graphQl.start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        System.out.println("GraphQL stand-in on " + graphQl.socket.getLocalSocketAddress());
    }

    public void start(int port) throws IOException {
        socket = new ServerSocket(port);
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    @SuppressWarnings("deprecation") // DataInputStream.readLine: HTTP header lines are ISO-8859-1
    void serve(Socket client) {
        try (client; DataInputStream in = new DataInputStream(client.getInputStream()); OutputStream out = client.getOutputStream()) {
            String[] request = in.readLine().split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
                String[] pair = header.split(":", 2);
                headers.put(pair[0].trim().toLowerCase(Locale.ROOT), pair[1].trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String path = request[1].split("\\?")[0];
            if (path.startsWith("/upload/")) {
                upload(out, request[0], path.substring(8).split("/")[0], body);
                return;
            }
            String query = request[1].contains("?query=")
                    ? URLDecoder.decode(request[1].substring(request[1].indexOf("?query=") + 7).split("&")[0], StandardCharsets.UTF_8)
                    : jsonString(new String(body, StandardCharsets.UTF_8), "query");
            String answer = query == null ? null : answer(query, "http://" + headers.getOrDefault("host", "localhost"));
            respond(out, answer == null ? 400 : 200, answer == null ? "{\"errors\": []}" : answer, "");
        } catch (IOException | RuntimeException e) {
            System.err.println(e);
        }
    }

    synchronized String answer(String query, String base) {
        // Only the first recognised operation name in the query is answered. A GraphQL server, by
        // contrast, executes every root field of the chosen operation and returns each one under
        // its own key.
        Matcher operation = OPERATION.matcher(query);
        if (!operation.find()) {
            return null;
        }
        Map<String, String> arg = new HashMap<>();
        // Arguments are read only as inline literals found after the operation name, and the first
        // value seen for each name wins. Unlike a GraphQL server, which binds declared $variables
        // from the request's variables object, this stub never reads variables, so an argument
        // given as $name is not picked up at all.
        for (Matcher m = ARGUMENT.matcher(query.substring(operation.end())); m.find(); ) {
            arg.putIfAbsent(m.group(1), m.group(2) != null ? m.group(2).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(3));
        }
        String name = operation.group(1);
        Asset asset = assets.get(String.valueOf(arg.get("groupedAssetId")));
        FileRecord file = files.get(String.valueOf(arg.get("fileId")));
        String result;
        switch (name) {
            case "createAssetV3" -> {
                String folder = folders.get(String.valueOf(arg.get("folderId")));
                if (folder == null) {
                    result = error("FolderNotFoundOutput", "no folder");
                    break;
                }
                Asset created = new Asset();
                created.id = "asset-" + nextId++;
                created.name = arg.get("name");
                created.folderId = arg.get("folderId");
                assets.put(created.id, created);
                result = "{\"__typename\": \"GroupedAssetOutput\", \"id\": " + q(created.id) + ", \"name\": " + q(created.name)
                        + ", \"folder\": {\"id\": " + q(created.folderId) + ", \"name\": " + q(folder) + "}}";
            }
            case "addFileV2" -> {
                if (asset == null || asset.completed) {
                    result = error("AssetNotFoundOutput", "no open asset");
                    break;
                }
                FileRecord added = new FileRecord();
                added.id = "file-" + nextId++;
                added.assetId = asset.id;
                added.name = arg.get("fileName");
                added.size = Long.parseLong(arg.getOrDefault("fileSize", "0"));
                files.put(added.id, added);
                result = "{\"__typename\": \"FileOutput\", \"id\": " + q(added.id) + ", \"assetPath\": " + q(asset.folderId + "/" + asset.name + "/" + added.name)
                        + ", \"downloadLink\": " + q(base + "/upload/" + added.id + "/1") + "}";
            }
            case "multipartUploadURL" -> result = file == null ? error("FileNotFoundOutput", "no file")
                    : "{\"__typename\": \"MultipartUploadUrlOutput\", \"fileId\": " + q(file.id) + ", \"partNumber\": " + arg.get("partNumber")
                    + ", \"expirationDate\": \"2099-01-01T00:00:00Z\", \"uploadUrl\": " + q(base + "/upload/" + file.id + "/" + arg.get("partNumber")) + "}";
            case "completeMultipartUpload" -> {
                if (file == null) {
                    result = error("FileNotFoundOutput", "no file");
                    break;
                }
                file.completed |= file.etag != null && file.etag.equals(arg.get("etag"));
                result = "{\"message\": " + q(file.completed ? "upload complete" : "part or ETag unknown") + ", \"executed\": " + file.completed + "}";
            }
            case "completeAsset" -> {
                if (asset == null) {
                    result = error("AssetNotFoundOutput", "no asset");
                    break;
                }
                asset.completed |= files.values().stream().anyMatch(f -> f.assetId.equals(asset.id))
                        && files.values().stream().allMatch(f -> !f.assetId.equals(asset.id) || f.completed);
                result = "{\"message\": " + q(asset.completed ? "asset complete" : "files missing") + ", \"success\": " + asset.completed + "}";
            }
            case "triggerUavProcessing" -> {
                if (asset == null) {
                    result = error("ProcessingErrorResourceNotFoundOutput", "no asset");
                } else if (!asset.completed) {
                    result = error("ProcessingErrorOperationNotAllowedOutput", "asset not complete");
                } else {
                    asset.processing = true;
                    asset.projection = arg.get("outputProjection");
                    result = "{\"__typename\": \"TriggerProcessingOutput\", \"success\": true}";
                }
            }
            default -> {
                String term = String.valueOf(arg.get("searchTerm")).toLowerCase(Locale.ROOT);
                List<String> found = new ArrayList<>();
                for (Asset a : assets.values()) {
                    if (a.name.toLowerCase(Locale.ROOT).contains(term)) {
                        found.add("{\"id\": " + q(a.id) + ", \"name\": " + q(a.name) + ", \"folder\": {\"id\": " + q(a.folderId) + "}}");
                    }
                }
                result = "{\"assets\": {\"total\": " + found.size() + ", \"contents\": [" + String.join(", ", found) + "]}}";
            }
        }
        // The reply always carries the fixed set of members built above, __typename included,
        // whatever the query's selection set asks for. A GraphQL server would return exactly the
        // selected fields and no others.
        return "{\"data\": {" + q(name) + ": " + result + "}}";
    }

    synchronized void upload(OutputStream out, String method, String fileId, byte[] body) throws IOException {
        FileRecord file = files.get(fileId);
        if (file == null) {
            respond(out, 404, "", "");
        } else if (method.equals("GET")) {
            respond(out, file.data == null ? 404 : 200, file.data == null ? "" : file.data, "");
        } else if (body.length == 0 || body.length != file.size) {
            respond(out, 400, "{\"message\": \"empty part or size differs from file spec\"}", "");
        } else {
            try {
                file.data = body;
                file.etag = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            respond(out, 200, "", "ETag: \"" + file.etag + "\"\r\n");
        }
    }

    static void respond(OutputStream out, int status, Object body, String extraHeaders) throws IOException {
        byte[] data = body instanceof byte[] bytes ? bytes : body.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                + data.length + "\r\nConnection: close\r\n" + extraHeaders + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }

    /** The string member of a JSON object with its escapes undone, or null. */
    static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String error(String type, String message) {
        return "{\"__typename\": " + q(type) + ", \"message\": " + q(message) + "}";
    }

    static String q(String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
