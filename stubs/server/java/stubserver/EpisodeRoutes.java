package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * An episode's page: its detail with the programme's other episodes as its history; with type
 * "oth", the live programme on air.
 */
final class EpisodeRoutes {
    private static final String API = "main-api.example/";

    private final JsonObject data;

    private EpisodeRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer stub) {
        EpisodeRoutes routes = new EpisodeRoutes(stub.data());
        PlayerRoutes live = new PlayerRoutes(stub.data());
        stub.route(API + "program/onAir", (params, body) -> StubServer.ok("oth".equals(params.get("type"))
                ? routes.onAir(live, params.get("programId")) : routes.detail(params.get("programId"))));
    }

    /**
     * Type "oth": the main channel's live programme as an on-air radio page (id "0" is the first
     * channel's, another id that on-air entry's channel's); null for none.
     */
    private JsonObject onAir(PlayerRoutes live, String id) {
        JsonObject entry = "0".equals(id) ? null : find("onAir", "id", id);
        JsonObject detail = live.liveDetail(entry != null ? entry.get("channelId").getAsString()
                : data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id").getAsString());
        if (detail != null) {
            detail.addProperty("categoryId", "0");
            detail.addProperty("programState", "0");
        }
        return detail;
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
