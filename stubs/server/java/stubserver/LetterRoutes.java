package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Private letters, kept per user: main-api.example/privateLetter/send takes a multipart form
 * (id, session, and a text content or an image pic) and keeps the line in the data file's
 * "privateLetters" object under the session and letter id, answering status "100200"; a missing
 * id or session, or a letter with neither text nor image, is refused with status 0. An image is
 * served back under /media/letters/. /privateLetter/getDatail answers a conversation's lines
 * newest first: the letter of the data file's "letters" that opened it, then those sent.
 * /privateLetter/getList lists the session's conversations (those of "letters" and those sent
 * to), each with its latest line, newest first.
 */
final class LetterRoutes {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    static void addTo(StubServer server) {
        server.binaryRoute("main-api.example/privateLetter/send", (params, body) -> send(server, body));
        server.route("main-api.example/privateLetter/getDatail", (params, body) -> detail(server, params));
        server.route("main-api.example/privateLetter/getList", (params, body) -> list(server, params));
    }

    private static Object send(StubServer server, String body) {
        Map<String, String> parts = new java.util.HashMap<>();
        String[] image = StubServer.multipart(body, parts);
        String id = parts.getOrDefault("id", "");
        String session = server.account(parts.getOrDefault("session", ""));
        String content = parts.getOrDefault("content", "");
        if (id.isEmpty() || session.isEmpty() || (content.isEmpty() && image == null)) {
            Map<String, Object> refused = StubServer.ok(null);
            refused.put("status", 0);
            refused.put("message", "发送失败");
            return refused;
        }
        JsonArray lines = letters(server, session, id);
        JsonObject line = new JsonObject();
        line.addProperty("type", 1);
        line.addProperty("content", content);
        if (image != null) {
            String path = "media/letters/" + session + "-" + id + "-" + lines.size() + "-" + image[0];
            byte[] bytes = image[1].getBytes(StandardCharsets.ISO_8859_1);
            server.route(path, (p, b) -> bytes);
            line.addProperty("picUrl", "/" + path);
        }
        line.addProperty("time", TIME.format(new Date()));
        lines.add(line);
        Map<String, Object> answer = StubServer.ok(null);
        answer.put("status", "100200");
        return answer;
    }

    private static Object detail(StubServer server, Map<String, String> params) {
        Map<String, Object> answer = StubServer.ok(conversation(server, params.getOrDefault("session", ""), params.getOrDefault("id", "")));
        answer.put("state", 0);
        return answer;
    }

    private static JsonArray conversation(StubServer server, String session, String id) {
        JsonArray lines = new JsonArray();
        JsonObject letter = StubServer.find(server.data(), "letters", "id", id);
        if (letter != null) {
            JsonObject line = new JsonObject();
            line.addProperty("type", 0);
            line.addProperty("name", letter.get("title").getAsString());
            line.add("content", letter.get("content"));
            line.add("time", letter.get("time"));
            lines.add(line);
        }
        lines.addAll(letters(server, session, id));
        JsonArray newestFirst = new JsonArray();
        for (int i = lines.size() - 1; i >= 0; i--) {
            newestFirst.add(lines.get(i));
        }
        return newestFirst;
    }

    /** One page of the session's conversations, each as the list's message with its latest line. */
    private static Object list(StubServer server, Map<String, String> params) {
        String session = params.getOrDefault("session", "");
        List<JsonObject> conversations = new ArrayList<>();
        if (!session.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (JsonElement letter : server.data().getAsJsonArray("letters")) {
                ids.add(letter.getAsJsonObject().get("id").getAsString());
            }
            for (String key : sent(server).keySet()) {
                String id = key.substring(key.indexOf('/') + 1);
                if (key.startsWith(session + "/") && !ids.contains(id)) {
                    ids.add(id);
                }
            }
            for (String id : ids) {
                JsonArray lines = conversation(server, session, id);
                if (lines.size() == 0) {
                    continue;
                }
                JsonObject latest = lines.get(0).getAsJsonObject();
                JsonObject letter = StubServer.find(server.data(), "letters", "id", id);
                JsonObject message = new JsonObject();
                message.addProperty("id", id);
                message.addProperty("type", "1");
                message.addProperty("title", letter == null ? id : letter.get("title").getAsString());
                message.addProperty("content", latest.has("picUrl") ? "[图片]" : latest.get("content").getAsString());
                message.add("time", latest.get("time"));
                conversations.add(message);
            }
        }
        conversations.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return StubServer.ok(StubServer.page(conversations, params));
    }

    private static JsonObject sent(StubServer server) {
        if (!server.data().has("privateLetters")) {
            server.data().add("privateLetters", new JsonObject());
        }
        return server.data().getAsJsonObject("privateLetters");
    }

    private static JsonArray letters(StubServer server, String session, String id) {
        return StubServer.list(sent(server), session + "/" + id);
    }
}
