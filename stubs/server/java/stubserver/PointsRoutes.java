package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The app backend's endpoints that the settings-side screens call: main-api.example/suggest takes a
 * signed-in user's feedback (categories, text, contact) and keeps it in the data file's
 * "suggestions" list in memory; empty text or no session is refused with status 0.
 * appupdate/info answers the latest version from the data file's "version" entry.
 */
final class PointsRoutes {
    static void addTo(StubServer server) {
        server.route("main-api.example/suggest", (params, body) -> suggest(server, params));
        server.route("main-api.example/appupdate/info", (params, body) -> {
            JsonObject version = server.data().getAsJsonObject("version").deepCopy();
            version.addProperty("status", 1);
            return version;
        });
    }

    private static Object suggest(StubServer server, Map<String, String> params) {
        String content = params.getOrDefault("content", "");
        String session = params.getOrDefault("session", "");
        if (content.isEmpty() || session.isEmpty()) {
            Map<String, Object> refused = StubServer.ok(null);
            refused.put("status", 0);
            refused.put("message", session.isEmpty() ? "请先登录" : "反馈内容不能为空");
            return refused;
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("session", session);
        suggestion.addProperty("categrayId", params.getOrDefault("categrayId", ""));
        suggestion.addProperty("content", content);
        suggestion.addProperty("contact", params.getOrDefault("contact", ""));
        if (!server.data().has("suggestions")) {
            server.data().add("suggestions", new JsonArray());
        }
        server.data().getAsJsonArray("suggestions").add(suggestion);
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("message", "感谢您的反馈");
        return answer;
    }
}
