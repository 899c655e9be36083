/*
 * Builds each answer afresh from the data file's lanes, programmes and episodes. A category lists
 * its lanes with their programmes, and a lane detail lists its own programmes. Each programme
 * carries the newest showDate of its episodes, compared as strings. A category id that no lane
 * names yields every lane, an unknown lane id yields a null answer, and isFavorite is always 0.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the start and the tabs' first screens call: the splash ad, a category's lanes (each lane
 * lists the programmes of the data file that name it) and a lane's detail page.
 */
final class StartRoutes {
    private static final String API = "main-api.example/";

    static void addTo(StubServer stub) {
        JsonObject data = stub.data();
        stub.route(API + "splash/info", (params, body) -> {
            JsonObject splash = data.getAsJsonObject("splash");
            Map<String, Object> response = new HashMap<>();
            response.put("status", splash.get("status"));
            response.put("info", splash);
            return response;
        });
        stub.route(API + "v3/classification/detail", (params, body) -> StubServer.ok(category(data, params.get("id"))));
        stub.route(API + "v3/lane/detail", (params, body) -> StubServer.ok(lane(data, params.get("id"))));
    }

    /** The lanes of category id, or of every category when it names none of them. */
    private static JsonObject category(JsonObject data, String id) {
        JsonArray lanes = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("lanes")) {
            JsonObject lane = element.getAsJsonObject();
            if (id == null || id.equals(lane.get("categoryId").getAsString()) || !hasLanes(data, id)) {
                JsonObject info = lane.deepCopy();
                info.add("data", programmes(data, lane.get("id").getAsString()));
                lanes.add(info);
            }
        }
        JsonObject entity = new JsonObject();
        entity.add("lanes", lanes);
        entity.add("recommend", new JsonArray());
        entity.add("programs", new JsonArray());
        return entity;
    }

    private static boolean hasLanes(JsonObject data, String categoryId) {
        for (JsonElement lane : data.getAsJsonArray("lanes")) {
            if (categoryId.equals(lane.getAsJsonObject().get("categoryId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject lane(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("lanes")) {
            JsonObject lane = element.getAsJsonObject();
            if (lane.get("id").getAsString().equals(id)) {
                JsonObject detail = new JsonObject();
                detail.add("title", lane.get("title"));
                detail.add("info", lane.get("info"));
                detail.addProperty("isFavorite", 0);
                detail.add("data", programmes(data, id));
                return detail;
            }
        }
        return null;
    }

    /** The show date of the programme's newest episode, "" for none. */
    private static String latestShow(JsonObject data, String programId) {
        String latest = "";
        for (JsonElement element : data.getAsJsonArray("episodes")) {
            JsonObject episode = element.getAsJsonObject();
            if (programId.equals(episode.get("programID").getAsString()) && episode.get("showDate").getAsString().compareTo(latest) > 0) {
                latest = episode.get("showDate").getAsString();
            }
        }
        return latest;
    }

    /** The lane's programmes as lane items: ezfm programmes with their art. */
    private static JsonArray programmes(JsonObject data, String laneId) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("programmes")) {
            JsonObject programme = element.getAsJsonObject();
            if (laneId.equals(programme.get("laneId").getAsString())) {
                JsonObject item = new JsonObject();
                item.add("id", programme.get("programId"));
                item.add("title", programme.get("title"));
                item.add("picurl", programme.get("picUrl"));
                item.addProperty("type", "ezfm");
                item.addProperty("date", latestShow(data, programme.get("programId").getAsString()));
                items.add(item);
            }
        }
        return items;
    }
}
