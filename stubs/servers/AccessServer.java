// Stand-in for the Access server (port 34015): logins, uploads, vehicles, trackers, GPS stats and tracks, over AccessConnection's framing.
package servers;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Frames as proto.Wire writes them (int count, then key/value strings as int length + UTF-8; fields
 * flat: "a.b", lists "a.i" and "a.n"). State is public for tests; files go under root/Projects/...
 * Run: java stubs/servers/AccessServer.java [data folder] [user:password ...]
 */
public final class AccessServer {
    public final File root;
    public final Map<String, String> passwords = new HashMap<>(), tokens = new HashMap<>();
    public final Map<String, Integer> customers = new HashMap<>();
    public final Map<String, String> trackers = new HashMap<>(); // tracker id -> project number
    /** Rows of fields as the app's messages name them (vehicles: id, name, type, state, trackerId, updated). */
    public final List<Map<String, String>> vehicles = new ArrayList<>(), gpsStats = new ArrayList<>(), gpsValues = new ArrayList<>(),
            tracks = new ArrayList<>(), trackStats = new ArrayList<>(), emails = new ArrayList<>(), projects = new ArrayList<>(),
            costCodes = new ArrayList<>();
    private ServerSocket server;
    private int nextVehicleId = 1;

    public AccessServer(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        AccessServer access = new AccessServer(new File(args.length > 0 ? args[0] : "access-data"));
        for (int i = 1; i < args.length; i++) {
            String[] login = args[i].split(":", 2);
            access.passwords.put(login[0], login[1]);
        }
        access.start(34015);
        System.out.println("Access stand-in on port 34015, files in " + access.root.getAbsolutePath());
        Thread.currentThread().join();
    }

    public void start(int port) throws IOException {
        server = new ServerSocket(port);
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() throws IOException {
        server.close();
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        String[] user = {null};
        try (Socket s = socket; DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()))) {
            while (true) {
                Map<String, String> request = readFrame(in);
                synchronized (this) {
                    writeFrame(out, handle(request, user));
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    private Map<String, String> handle(Map<String, String> request, String[] user) throws IOException {
        String kind = String.valueOf(request.get("kind"));
        String type = String.valueOf(request.get(kind.toLowerCase() + ".type"));
        if (type.equals("LOGIN")) {
            String name = request.get("connection.user");
            String password = request.get("connection.password");
            String token = request.get("connection.token");
            if (password != null ? password.equals(passwords.get(name)) : name != null && name.equals(tokens.get(token))) {
                if (password != null) {
                    token = UUID.randomUUID().toString();
                    tokens.put(token, name);
                }
                user[0] = name;
                return reply("ACK", "token", token);
            }
            return error(210, "Login refused for " + name);
        } else if (user[0] == null) {
            return error(211, "Not logged in");
        } else if (kind.equals("CONNECTION")) {
            return connection(type, sub(request, "connection."), user[0]);
        } else if (kind.equals("TRACKING")) {
            return tracking(type, sub(request, "tracking."));
        } else if (kind.equals("TRACKER") && type.equals("4")) {
            trackers.put(request.get("tracker.association.trackerId"), request.get("tracker.association.projectId"));
            return reply("ACK");
        }
        return error(400, "Unknown request " + kind + " " + type);
    }

    private Map<String, String> connection(String type, Map<String, String> request, String user) throws IOException {
        switch (type) {
            case "PING":
                return reply("ACK");
            case "SEND_EMAIL": {
                Map<String, String> email = sub(request, "sendEmail.");
                email.put("from", user);
                emails.add(email);
                return reply("ACK");
            }
            case "WRITE_FILE": {
                // Replies with the bytes held; a block at another offset is not written.
                String path = request.get("path");
                if (path == null || !path.matches("/Projects/[^/]+/.+") || path.contains("..")) {
                    return error(311, "Not a project path: " + path);
                }
                File file = new File(root, path);
                File part = new File(root, path + ".part");
                file.getParentFile().mkdirs();
                if (Long.parseLong(request.get("offset")) == part.length()) {
                    try (FileOutputStream out = new FileOutputStream(part, true)) {
                        out.write(Base64.getDecoder().decode(request.get("data")));
                    }
                    if (Boolean.parseBoolean(request.get("last"))) {
                        file.delete();
                        part.renameTo(file);
                        return reply("ACK", "offset", "" + file.length());
                    }
                }
                return reply("ACK", "offset", "" + part.length());
            }
            case "GET_PROJECTS": {
                String customer = "" + customers.getOrDefault(user, 0);
                Map<String, String> reply = reply("ACK", "update.customerId", customer);
                putList(reply, "update.projects", select(projects, "customerId", customer));
                putList(reply, "update.costCodes", select(costCodes, "customerId", customer));
                return reply;
            }
        }
        return error(400, "Unknown connection request " + type);
    }

    private Map<String, String> tracking(String type, Map<String, String> request) {
        Map<String, String> reply = reply("TRACKING");
        switch (type) {
            case "GET_VEHICLES":
                putList(reply, "tracking.vehicles", vehicles);
                return reply;
            case "SAVE_VEHICLE": {
                Map<String, String> vehicle = sub(request, "vehicle.");
                if (vehicle.getOrDefault("id", "0").equals("0")) {
                    vehicle.put("id", "" + nextVehicleId++);
                }
                vehicle.put("updated", "" + System.currentTimeMillis() / 1000);
                vehicles.removeIf(old -> old.get("id").equals(vehicle.get("id")));
                vehicles.add(vehicle);
                vehicle.forEach((key, value) -> reply.put("tracking.vehicle." + key, value));
                return reply;
            }
            case "GET_GPS_STATS":
                putList(reply, "tracking.gpsStats.stats", gpsStats);
                return reply;
            case "UPDATE_GPS_STAT": {
                Map<String, String> stat = sub(request, "gpsStat.");
                gpsStats.removeIf(old -> old.get("trackerId").equals(stat.get("trackerId")));
                gpsStats.add(stat);
                for (int i = 0; i < Integer.parseInt(request.getOrDefault("values.n", "0")); i++) {
                    gpsValues.add(sub(request, "values." + i + "."));
                }
                return status(reply, 0, "OK");
            }
            case "GET_TRACK":
            case "GET_TRACKS": {
                String device = request.get("tracksQuery.externalId");
                List<Map<String, String>> found = type.equals("GET_TRACK") ? select(tracks, "handle", request.get("handle"))
                        : device == null ? tracks : select(tracks, "externalId", device);
                reply.put("tracking.trackList.total", "" + found.size());
                reply.put("tracking.trackList.count", "" + found.size());
                putList(reply, "tracking.trackList.tracks", found);
                return reply;
            }
            case "SET_TOTAL_TRACK_STATS":
            case "UPDATE_TRACK_STATS": {
                Map<String, String> stats = sub(request, "stats.");
                boolean total = type.startsWith("SET");
                String handle = total ? request.get("handle") : stats.get("trackHandle");
                if (select(tracks, "handle", handle).isEmpty()) {
                    return status(reply, 404, "No track " + handle);
                }
                stats.put("kind", total ? "total" : "summary");
                stats.put("trackHandle", handle);
                trackStats.add(stats);
                return status(reply, 0, "OK");
            }
        }
        return error(400, "Unknown tracking request " + type);
    }

    private static Map<String, String> status(Map<String, String> reply, int code, String message) {
        putList(reply, "tracking.statusList.values", List.of(Map.of("code", "" + code, "message", message)));
        return reply;
    }

    private static Map<String, String> reply(String type, String... pairs) {
        Map<String, String> reply = new HashMap<>();
        reply.put("type", type);
        for (int i = 0; i + 1 < pairs.length && pairs[i + 1] != null; i += 2) {
            reply.put(pairs[i], pairs[i + 1]);
        }
        return reply;
    }

    private static Map<String, String> error(int code, String message) {
        return reply("ERROR", "code", "" + code, "message", message);
    }

    private static List<Map<String, String>> select(List<Map<String, String>> rows, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>(rows);
        found.removeIf(row -> !Objects.equals(row.get(key), value));
        return found;
    }

    private static Map<String, String> sub(Map<String, String> frame, String prefix) {
        Map<String, String> fields = new HashMap<>();
        frame.forEach((key, value) -> {
            if (key.startsWith(prefix)) {
                fields.put(key.substring(prefix.length()), value);
            }
        });
        return fields;
    }

    private static void putList(Map<String, String> frame, String key, List<Map<String, String>> rows) {
        frame.put(key + ".n", "" + rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String prefix = key + "." + i + ".";
            rows.get(i).forEach((field, value) -> frame.put(prefix + field, value));
        }
    }

    static Map<String, String> readFrame(DataInputStream in) throws IOException {
        Map<String, String> frame = new HashMap<>();
        for (int count = in.readInt(); count > 0; count--) {
            byte[] key = new byte[in.readInt()];
            in.readFully(key);
            byte[] value = new byte[in.readInt()];
            in.readFully(value);
            frame.put(new String(key, StandardCharsets.UTF_8), new String(value, StandardCharsets.UTF_8));
        }
        return frame;
    }

    static void writeFrame(DataOutputStream out, Map<String, String> frame) throws IOException {
        out.writeInt(frame.size());
        for (Map.Entry<String, String> entry : frame.entrySet()) {
            for (String text : new String[]{entry.getKey(), entry.getValue()}) {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
        out.flush();
    }
}
