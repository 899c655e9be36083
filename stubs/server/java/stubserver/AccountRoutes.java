package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app backend's profile endpoint that the account screens call (main-api.example/userInfo):
 * GET gives the session's e-mail, sex and phone; POST (which carries them) stores them. Profiles
 * live in memory, keyed by session; one never stored reads as empty with sex 2 (undisclosed).
 */
final class AccountRoutes {
    private final Map<String, JsonObject> profiles = new HashMap<>();

    static void addTo(StubServer server) {
        AccountRoutes routes = new AccountRoutes();
        server.route("main-api.example/userInfo", routes::userInfo);
    }

    private Object userInfo(Map<String, String> params, String body) {
        String session = params.getOrDefault("session", "");
        JsonObject profile = profiles.get(session);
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
            profiles.put(session, profile);
        }
        return StubServer.ok(profile);
    }
}
