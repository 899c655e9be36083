package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Private letters: main-api.example/privateLetter/send takes a multipart form (id, session,
 * content) and keeps the line, newest first, in the data file's "privateLetters" object under the
 * letter id, answering status "100200"; a missing id, session or text is refused with status 0.
 * /privateLetter/getDatail answers a letter's kept lines.
 */
final class LetterRoutes {
    private static final Pattern PART = Pattern.compile("name=\"(\\w+)\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);

    static void addTo(StubServer server) {
        server.route("main-api.example/privateLetter/send", (params, body) -> send(server, body));
        server.route("main-api.example/privateLetter/getDatail", (params, body) -> detail(server, params));
    }

    private static Object send(StubServer server, String body) {
        Matcher m = PART.matcher(body);
        Map<String, String> parts = new java.util.HashMap<>();
        while (m.find()) {
            parts.put(m.group(1), m.group(2));
        }
        String id = parts.getOrDefault("id", "");
        String content = parts.getOrDefault("content", "");
        if (id.isEmpty() || parts.getOrDefault("session", "").isEmpty() || content.isEmpty()) {
            Map<String, Object> refused = StubServer.ok(null);
            refused.put("status", 0);
            refused.put("message", "发送失败");
            return refused;
        }
        JsonObject line = new JsonObject();
        line.addProperty("type", 1);
        line.addProperty("content", content);
        line.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        letters(server, id).add(line);
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("status", "100200");
        return answer;
    }

    private static Object detail(StubServer server, Map<String, String> params) {
        JsonArray lines = letters(server, params.getOrDefault("id", ""));
        JsonArray newestFirst = new JsonArray();
        for (int i = lines.size() - 1; i >= 0; i--) {
            newestFirst.add(lines.get(i));
        }
        Map<String, Object> answer = StubServer.ok(newestFirst);
        answer.put("state", 0);
        return answer;
    }

    private static JsonArray letters(StubServer server, String id) {
        if (!server.data().has("privateLetters")) {
            server.data().add("privateLetters", new JsonObject());
        }
        JsonObject all = server.data().getAsJsonObject("privateLetters");
        if (!all.has(id)) {
            all.add(id, new JsonArray());
        }
        return all.getAsJsonArray(id);
    }
}
