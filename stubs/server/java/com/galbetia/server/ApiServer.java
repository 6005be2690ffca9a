// Stand-in for the app's API server (the real one is an outside PHP server that can't be had).
// Serves radio/app/api/<endpoint> with JSON replies and radio/app/asset/<folder>/<file> with files.
// Content comes from stubs/server/data.json; accounts, blocks, chat and counters live in memory.
package com.galbetia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final String API = "/radio/app/api/";
    private static final String ASSET = "/radio/app/asset/";
    private static final String[] USER_FIELDS = {"id", "first_name", "last_name", "email", "username",
            "social_id", "profile_pic", "type", "is_host", "is_online"};
    private static final String[] CONFIG_FIELDS = {"loving_liberty", "podcasts", "contact_email",
            "donate_link", "twitter_link", "sharing_link"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE_SIZE = 10;

    /** Content loaded from data.json; read on every request, so tests may change it. */
    public final JsonObject content;
    /** Endpoints that answer 503, as an unreachable server would; tests may change it. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    /** The asset paths ("folder/file") asked for, in order. */
    public final List<String> assetsAsked = new CopyOnWriteArrayList<>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path assetDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> blocks = new HashMap<>();
    private final Map<String, Long> listenTime = new HashMap<>();
    private final Map<String, Long> shareCount = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> chatImages = new HashMap<>();
    private int nextUserId = 1;
    private int nextMessageId = 1;

    private ApiServer(int port) throws IOException {
        Path data = Path.of(System.getProperty("galbetia.server.data", "stubs/server/data.json"));
        assetDir = Path.of(System.getProperty("galbetia.server.asset", "stubs/server/asset"));
        content = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        if (content.has("users")) {
            for (JsonElement e : content.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                String id = str(u, "id");
                if (id.isEmpty()) {
                    id = String.valueOf(nextUserId);
                }
                addUser(u, id);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port);
        System.out.println("API server stand-in at " + server.baseUrl());
    }

    // ---- HTTP plumbing ----

    private static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(ASSET)) {
                serveAsset(ex, path.substring(ASSET.length()));
            } else if (path.startsWith(API)) {
                String endpoint = path.substring(path.lastIndexOf('/') + 1);
                if (down.contains(endpoint)) {
                    sendJson(ex, 503, fail("Service unavailable"));
                    return;
                }
                JsonObject reply = dispatch(endpoint, parse(ex));
                if (reply == null) {
                    sendJson(ex, 404, fail("Unknown endpoint " + endpoint));
                } else {
                    sendJson(ex, 200, reply);
                }
            } else {
                sendJson(ex, 404, fail("Not found"));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, fail(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveAsset(HttpExchange ex, String rest) throws IOException {
        assetsAsked.add(rest);
        String[] parts = rest.split("/");
        byte[] bytes = null;
        if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()
                && !parts[0].startsWith(".") && !parts[1].startsWith(".")) {
            if (parts[0].equals("chat_image")) {
                synchronized (this) {
                    bytes = chatImages.get(parts[1]);
                }
            }
            Path file = assetDir.resolve(parts[0]).resolve(parts[1]);
            if (bytes == null && Files.isRegularFile(file)) {
                bytes = Files.readAllBytes(file);
            }
        }
        if (bytes == null) {
            sendJson(ex, 404, fail("File not found"));
        } else {
            send(ex, 200, mimeType(rest), bytes);
        }
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, headerParam(type, "boundary"), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void parseForm(String text, Request req) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                req.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** Simple boundary split; bytes map 1:1 to chars in ISO-8859-1, so file parts stay intact. */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        if (boundary == null || boundary.isEmpty()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                byte[] value = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(headers, "name");
                String filename = headerParam(headers, "filename");
                if (name != null && filename != null) {
                    req.files.put(name, new Upload(filename, value));
                } else if (name != null) {
                    req.params.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String header, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    // ---- replies ----

    private static JsonObject reply(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg) {
        return reply(1, msg);
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String msg) {
        return reply(0, msg);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A copy of e with "{asset}" in every string replaced by the asset base URL. */
    private JsonElement expand(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() ? new JsonPrimitive(p.getAsString().replace("{asset}", baseUrl() + "radio/app/asset/")) : p;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(expand(x));
            }
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            o.add(x.getKey(), expand(x.getValue()));
        }
        return o;
    }

    private JsonObject contentReply(String key, String failMsg) {
        JsonElement e = content.get(key);
        return e == null || e.isJsonNull() ? fail(failMsg) : ok("", expand(e));
    }

    private JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : USER_FIELDS) {
            o.addProperty(f, str(u, f));
        }
        return (JsonObject) expand(o);
    }

    private JsonObject addUser(JsonObject u, String id) {
        u.addProperty("id", id);
        for (String f : USER_FIELDS) {
            if (str(u, f).isEmpty()) {
                u.addProperty(f, f.equals("type") ? "simple" : f.startsWith("is_") ? "0" : "");
            }
        }
        users.put(id, u);
        try {
            nextUserId = Math.max(nextUserId, Integer.parseInt(id) + 1);
        } catch (NumberFormatException ignored) {
            // non-numeric seed id: keep counting from where we are
        }
        return u;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (!email.isEmpty() && str(u, "email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    // ---- endpoints ----

    private synchronized JsonObject dispatch(String endpoint, Request req) {
        JsonObject user = users.get(req.get("user_id"));
        switch (endpoint) {
            case "login.php": {
                JsonObject u = userByEmail(req.get("email"));
                if (u == null || !u.has("password") || !str(u, "password").equals(req.params.get("password"))) {
                    return fail("Invalid email or password");
                }
                u.addProperty("device_token", req.get("device_token"));
                return ok("Login successfully", userJson(u));
            }
            case "social_login.php": {
                String type = req.get("type");
                String socialId = req.get("social_id");
                if (!(type.equals("f") || type.equals("g")) || socialId.isEmpty()) {
                    return fail("Invalid social login");
                }
                for (JsonObject u : users.values()) {
                    if (str(u, "type").equals(type) && str(u, "social_id").equals(socialId)) {
                        u.addProperty("device_token", req.get("device_token"));
                        return ok("Login successfully", userJson(u));
                    }
                }
                JsonObject u = new JsonObject();
                for (String f : new String[] {"first_name", "last_name", "email", "username", "social_id",
                        "profile_pic", "type", "device_token"}) {
                    u.addProperty(f, req.get(f));
                }
                u.addProperty("is_host", "0");
                return ok("Login successfully", userJson(addUser(u, String.valueOf(nextUserId))));
            }
            case "signup.php": {
                if (req.get("first_name").isEmpty() || req.get("last_name").isEmpty()
                        || req.get("email").isEmpty() || req.get("password").isEmpty()) {
                    return fail("All fields are required");
                }
                if (userByEmail(req.get("email")) != null) {
                    return fail("Email already exists");
                }
                JsonObject u = new JsonObject();
                for (String f : new String[] {"first_name", "last_name", "email", "username", "device_token"}) {
                    u.addProperty(f, req.get(f));
                }
                u.addProperty("password", req.params.get("password"));
                u.addProperty("type", "simple");
                u.addProperty("is_host", "0");
                return ok("Sign up successfully", userJson(addUser(u, String.valueOf(nextUserId))));
            }
            case "forget_password.php":
                return userByEmail(req.get("email")) == null ? fail("Email not found")
                        : ok("Password reset link sent to " + req.get("email"));
            case "get_user_detail.php":
                return user == null ? fail("User not found") : ok("", userJson(user));
            case "get_host.php": {
                JsonArray hosts = new JsonArray();
                for (JsonObject u : users.values()) {
                    if (str(u, "is_host").equals("1")) {
                        JsonObject h = new JsonObject();
                        for (String f : new String[] {"id", "first_name", "last_name", "is_online"}) {
                            h.addProperty(f, str(u, f));
                        }
                        hosts.add(h);
                    }
                }
                return ok("", hosts);
            }
            case "update_online_status.php": {
                String online = req.get("is_online");
                if (user == null) {
                    return fail("User not found");
                }
                if (!online.equals("0") && !online.equals("1")) {
                    return fail("Invalid status");
                }
                user.addProperty("is_online", online);
                return ok("Status updated");
            }
            case "check_block.php": {
                if (user == null) {
                    return fail("User not found");
                }
                String reason = blocks.get(str(user, "id"));
                JsonObject o = ok(reason == null ? "" : reason);
                o.addProperty("is_block", reason == null ? "0" : "1");
                return o;
            }
            case "block_user.php": {
                if (req.get("reason").isEmpty()) {
                    return fail("Reason is required");
                }
                if (user == null) {
                    return fail("User not found");
                }
                blocks.put(str(user, "id"), req.get("reason"));
                return ok("User blocked");
            }
            case "update_listen_time.php": {
                if (user == null) {
                    return fail("User not found");
                }
                double seconds;
                try {
                    seconds = Double.parseDouble(req.get("listen_time"));
                } catch (NumberFormatException e) {
                    return fail("Invalid listen time");
                }
                if (!(seconds >= 0) || Double.isInfinite(seconds)) {
                    return fail("Invalid listen time");
                }
                long total = listenTime.merge(str(user, "id"), Math.round(seconds), Long::sum);
                JsonObject o = ok("Listen time updated");
                o.addProperty("total_listen_time", String.valueOf(total));
                return o;
            }
            case "update_share_count.php": {
                if (user == null) {
                    return fail("User not found");
                }
                long count = shareCount.merge(str(user, "id"), 1L, Long::sum);
                JsonObject o = ok("Share count updated");
                o.addProperty("share_count", String.valueOf(count));
                return o;
            }
            case "get_message.php": {
                int page;
                try {
                    page = req.get("page").isEmpty() ? 0 : Integer.parseInt(req.get("page"));
                } catch (NumberFormatException e) {
                    return fail("Invalid page");
                }
                if (page < 0) {
                    return fail("Invalid page");
                }
                JsonArray data = new JsonArray();
                for (int i = messages.size() - 1 - page * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
                    data.add(messages.get(i).deepCopy());
                }
                return ok("", data);
            }
            case "send_message.php":
                return sendMessage(user, req);
            case "delete_message.php": {
                for (int i = 0; i < messages.size(); i++) {
                    JsonObject m = messages.get(i);
                    if (str(m, "id").equals(req.get("message_id"))) {
                        messages.remove(i);
                        if (str(m, "type").equals("image")) {
                            chatImages.remove(str(m, "message"));
                        }
                        return ok("Message deleted");
                    }
                }
                return fail("Message not found");
            }
            case "get_podcast.php":
                return contentReply("podcast", "No podcast");
            case "media_list.php":
                return contentReply("media", "No media");
            case "ads_audio.php":
                return contentReply("ads_audio", "No ads");
            case "ads_audio_by_order.php":
                return contentReply("ad_by_order", "No ad");
            case "radio_channel.php":
                return contentReply("radio_channel", "No channel");
            case "configuration.php": {
                JsonElement c = content.get("configuration");
                if (c == null || !c.isJsonObject()) {
                    return fail("No configuration");
                }
                JsonObject config = (JsonObject) expand(c);
                JsonObject o = ok("");
                for (String f : CONFIG_FIELDS) {
                    o.addProperty(f, str(config, f));
                }
                return o;
            }
            default:
                return null;
        }
    }

    private JsonObject sendMessage(JsonObject user, Request req) {
        if (user == null) {
            return fail("User not found");
        }
        String id = str(user, "id");
        if (blocks.containsKey(id)) {
            return fail("You are blocked");
        }
        String type = req.get("type").isEmpty() ? "text" : req.get("type");
        String text;
        Upload file = req.files.get("userfile");
        String messageId = String.valueOf(nextMessageId);
        if (type.equals("text")) {
            text = req.get("message");
            if (text.isEmpty()) {
                return fail("Message can not be empty");
            }
        } else if (type.equals("image")) {
            if (file == null || file.bytes.length == 0) {
                return fail("Image is required");
            }
            String name = file.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            text = messageId + "_" + (name.isEmpty() ? "image" : name);
            chatImages.put(text, file.bytes);
        } else {
            return fail("Invalid message type");
        }
        nextMessageId++;
        JsonObject m = new JsonObject();
        m.addProperty("id", messageId);
        m.addProperty("user_id", id);
        m.addProperty("first_name", str(user, "first_name"));
        m.addProperty("last_name", str(user, "last_name"));
        m.addProperty("type", type);
        m.addProperty("message", text);
        m.addProperty("created_date", LocalDateTime.now().format(DATE));
        messages.add(m);
        return ok("Message sent", m.deepCopy());
    }
}
