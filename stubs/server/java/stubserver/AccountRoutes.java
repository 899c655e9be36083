package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app backend's profile endpoint that the account screens call (main-api.example/userInfo):
 * GET gives the e-mail, sex and phone of the session's account; POST (which carries them) stores
 * them. Profiles live in memory, kept per account (the user platform's, so a later sign-in finds
 * them); one never stored reads as empty with sex 2 (undisclosed). The phone is the one the user
 * platform holds for the account (signed up with, or bound later), where it holds one.
 * history/save keeps the play history a device uploads for its account, and history/list gives it
 * back (sign-in restores it).
 */
final class AccountRoutes {
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Map<String, JsonElement> histories = new HashMap<>();

    private final UserPlatformRoutes platform;

    private AccountRoutes(UserPlatformRoutes platform) {
        this.platform = platform;
    }

    static void addTo(StubServer server, UserPlatformRoutes platform) {
        AccountRoutes routes = new AccountRoutes(platform);
        server.route("main-api.example/userInfo", routes::userInfo);
        server.route("main-api.example/history/save", (params, body) -> {
            JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
            routes.histories.put(platform.accountKey(upload.get("session").getAsString()), upload.get("history"));
            return StubServer.ok(null);
        });
        server.route("main-api.example/history/list", (params, body) -> {
            Map<String, Object> answer = StubServer.ok(null);
            answer.put("history", routes.histories.getOrDefault(params.getOrDefault("session", ""), new JsonArray()));
            return answer;
        });
    }

    private Object userInfo(Map<String, String> params, String body) {
        String account = params.getOrDefault("session", "");
        JsonObject profile = profiles.get(account);
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("email", "");
            profile.addProperty("sex", 2);
            profile.addProperty("phone", "");
        }
        if (params.containsKey("sex")) {
            profile.addProperty("email", params.getOrDefault("email", ""));
            profile.addProperty("sex", Integer.parseInt(params.get("sex")));
            profile.addProperty("phone", params.getOrDefault("phone", ""));
            profiles.put(account, profile);
        }
        if (platform.phone(account) != null) {
            profile = profile.deepCopy();
            profile.addProperty("phone", platform.phone(account));
        }
        return StubServer.ok(profile);
    }
}
