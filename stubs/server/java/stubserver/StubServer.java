package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

/**
 * Stand-in for EasyFM's own backend, which can't be had here: a small HTTP server on this machine
 * that answers the endpoints the app's jobs call from the data file stubs/server/data.json, which
 * it reads at start and keeps (with its updates) in memory. The app reaches it through its host
 * setting (system property easyfm.server), which puts the host the app named in front of the
 * path: /main-api.example/v3/classification.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** When a request last came in or was answered (System.nanoTime), and how many are in hand now. */
    private static final AtomicLong LAST_WORK = new AtomicLong();
    private static final AtomicInteger WORKING = new AtomicInteger();

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, BiFunction<Map<String, String>, String, Object>> routes = new ConcurrentHashMap<>();
    private final Set<String> binaryRoutes = new HashSet<>();
    private UserPlatformRoutes platform;

    public StubServer(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        addRoutes();
    }

    /** Starts on a free port with the project's data file and points the app's host setting at it. */
    public static StubServer startForApp() throws IOException {
        StubServer stub = new StubServer(Paths.get("stubs/server/data.json"), 0);
        stub.server.start();
        System.setProperty("easyfm.server", stub.baseUrl());
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void addRoutes() {
        route("main-api.example/v3/classification", (params, body) -> ok(data.get("categories")));
        platform = UserPlatformRoutes.addTo(this);
        AccountRoutes.addTo(this, platform);
        PlayerRoutes.addTo(this);
        PointsRoutes.addTo(this);
        LetterRoutes.addTo(this);
        StartRoutes.addTo(this);
        PageRoutes.addTo(this);
        EpisodeRoutes.addTo(this);
        SocialRoutes.addTo(this);
        RadioRoutes.addTo(this);
    }

    /**
     * Who a session the app sends belongs to: the user platform's account (so that what a user
     * keeps here outlasts a sign-in), or the session itself where the platform didn't open it.
     * The session parameters are answered under it.
     */
    String account(String session) {
        return platform.accountKey(session);
    }

    /** Answers requests to host/path (no leading slash) with handler(params, body). */
    void route(String hostAndPath, BiFunction<Map<String, String>, String, Object> handler) {
        routes.put(hostAndPath, handler);
    }

    /** Like route, with the body handed on byte for byte (as ISO-8859-1), for bodies that carry files. */
    void binaryRoute(String hostAndPath, BiFunction<Map<String, String>, String, Object> handler) {
        binaryRoutes.add(hostAndPath);
        route(hostAndPath, handler);
    }

    /** The data file's content, as kept and updated in memory. */
    public JsonObject data() {
        return data;
    }

    static Map<String, Object> ok(Object payload) {
        Map<String, Object> response = new HashMap<>();
        response.put("status", 1);
        response.put("message", "ok");
        response.put("data", payload);
        return response;
    }

    /** The page the request asks for (page from 1, pageSize 20 unless given) of items. */
    static JsonArray page(Iterable<? extends JsonElement> items, Map<String, String> params) {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "20"));
        JsonArray pageItems = new JsonArray();
        int index = 0;
        for (JsonElement item : items) {
            if (index >= (page - 1) * pageSize && index < page * pageSize) {
                pageItems.add(item);
            }
            index++;
        }
        return pageItems;
    }

    /** The first item of the data's list whose key has value; null for none. */
    static JsonObject find(JsonObject data, String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's list of that name, made (empty) the first time something is kept in it. */
    static JsonArray list(JsonObject data, String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * Whether the stub has been idle since start (System.nanoTime) for quietMs of real time: no
     * request in hand, and none came in or was answered within the last quietMs. A test's wait for
     * what the stub answers ends then, however slow the machine.
     */
    public static boolean idleSince(long start, long quietMs) {
        return WORKING.get() == 0 && System.nanoTime() - Math.max(start, LAST_WORK.get()) > quietMs * 1_000_000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        WORKING.incrementAndGet();
        LAST_WORK.set(System.nanoTime());
        try {
            answer(exchange);
        } finally {
            LAST_WORK.set(System.nanoTime());
            WORKING.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "").replaceAll("/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(),
                binaryRoutes.contains(path) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        params.replaceAll((key, value) -> key.equals("session") || key.equals("sessionId") ? account(value) : value);
        BiFunction<Map<String, String>, String, Object> route = routes.get(path);
        for (int slash = path.lastIndexOf('/'); route == null && slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
            // A route registered as host/path/* takes any rest of the path, handed on as the parameter "*".
            route = routes.get(path.substring(0, slash) + "/*");
            params.put("*", path.substring(slash + 1));
        }
        int status = route == null ? 404 : 200;
        Object answer;
        synchronized (data) {
            answer = route == null ? ok(null) : route.apply(params, body);
        }
        // Media files are answered as bytes; in JSON, paths under /media/ become URLs on this server.
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : GSON.toJson(answer))
                .replace("\"/media/", "\"" + baseUrl() + "/media/").getBytes(StandardCharsets.UTF_8);
        System.out.println("[stub] " + exchange.getRequestMethod() + " /" + path + " " + params + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reads a multipart/form-data body taken byte for byte (the boundary is its first line): text
     * parts go into parts as UTF-8, and the file part is returned as {its name, its bytes, its
     * content type}, or null.
     */
    static String[] multipart(String body, Map<String, String> parts) {
        int lineEnd = body.indexOf("\r\n");
        if (lineEnd < 0) {
            return null;
        }
        String[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote("\r\n" + body.substring(0, lineEnd)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4);
            if (headers.contains("filename=\"")) {
                String type = headers.replaceAll("(?si).*content-type:\\s*([^\\r\\n]*).*", "$1");
                file = new String[]{headers.replaceAll("(?s).*filename=\"([^\"/]*)\".*", "$1"), value,
                        type.equals(headers) ? "" : type.trim()};
            } else {
                parts.put(headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server on its own: java stubserver.StubServer [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer stub = new StubServer(file, port);
        stub.server.start();
        System.out.println("[stub] serving " + file + " at " + stub.baseUrl());
    }
}
