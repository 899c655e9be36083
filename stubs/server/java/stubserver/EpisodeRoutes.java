package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * An episode's page: its detail with the programme's other episodes as its history.
 */
final class EpisodeRoutes {
    private static final String API = "main-api.example/";

    private final JsonObject data;

    private EpisodeRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer stub) {
        EpisodeRoutes routes = new EpisodeRoutes(stub.data());
        stub.route(API + "program/onAir", (params, body) -> StubServer.ok(routes.detail(params.get("programId"))));
    }

    /** The episode with this id (with its HTML context, if it has one), its programme's fields and the programme's episodes in data order; null for none. */
    private JsonObject detail(String episodeId) {
        JsonObject episode = find("episodes", "episodeID", episodeId);
        if (episode == null) {
            return null;
        }
        JsonObject programme = find("programmes", "programId", episode.get("programID").getAsString());
        JsonObject detail = new JsonObject();
        detail.addProperty("id", episodeId);
        detail.addProperty("programId", programme.get("programId").getAsString());
        detail.addProperty("categoryId", programme.get("categoryId").getAsString());
        detail.addProperty("programTitle", programme.get("title").getAsString());
        detail.addProperty("programUrl", programme.get("picUrl").getAsString());
        detail.addProperty("info", programme.get("info").getAsString());
        detail.add("title", episode.get("title"));
        detail.add("mediaUrl", episode.get("mediaUrl"));
        detail.add("day", episode.get("showDate"));
        detail.add("hasSong", episode.get("hasSong"));
        detail.add("context", episode.get("context"));
        JsonArray history = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("episodes")) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("programID").equals(episode.get("programID"))) {
                JsonObject item = new JsonObject();
                item.add("programId", other.get("episodeID"));
                item.add("title", other.get("title"));
                item.add("mediaUrl", other.get("mediaUrl"));
                item.add("day", other.get("showDate"));
                item.add("time", other.get("time"));
                history.add(item);
            }
        }
        detail.add("history", history);
        return detail;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
