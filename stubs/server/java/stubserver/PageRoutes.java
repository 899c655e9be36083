package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The search, schedule and message pages. main-api.example/program/search answers the data file's programmes whose
 * title contains programName (ignoring case), as search results of programme type 7.
 * /program/programList answers the day startTime names with the data file's on-air entries of the
 * main (first) channel, as one day's schedule (the same every day). /sendmessage/message answers a page (page, pageSize)
 * of the data file's public notices.
 */
final class PageRoutes {
    private static final String API = "main-api.example/";

    static void addTo(StubServer stub) {
        stub.route(API + "program/search", (params, body) -> StubServer.ok(search(stub.data(), params.getOrDefault("programName", ""))));
        stub.route(API + "sendmessage/message", (params, body) -> StubServer.ok(page(stub.data().getAsJsonArray("notices"),
                Integer.parseInt(params.getOrDefault("page", "1")), Integer.parseInt(params.getOrDefault("pageSize", "20")))));
        stub.route(API + "program/programList", (params, body) -> StubServer.ok(schedule(stub.data(), params.getOrDefault("startTime", ""))));
    }

    private static JsonArray search(JsonObject data, String name) {
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("programmes")) {
            JsonObject programme = element.getAsJsonObject();
            String title = programme.get("title").getAsString();
            if (!name.isEmpty() && title.toLowerCase().contains(name.toLowerCase())) {
                JsonObject result = new JsonObject();
                result.addProperty("id", programme.get("programId").getAsString());
                result.addProperty("programId", programme.get("programId").getAsString());
                result.addProperty("title", title);
                result.addProperty("info", programme.get("info").getAsString());
                result.add("programUrl", programme.get("picUrl"));
                result.addProperty("programType", "7");
                results.add(result);
            }
        }
        return results;
    }

    private static JsonArray schedule(JsonObject data, String day) {
        JsonArray items = new JsonArray();
        JsonElement mainChannel = data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id");
        for (JsonElement element : data.getAsJsonArray("onAir")) {
            JsonObject onAir = element.getAsJsonObject();
            if (!mainChannel.equals(onAir.get("channelId"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", onAir.get("title").getAsString());
            item.addProperty("day", day);
            item.addProperty("startTime", onAir.get("startTime").getAsString());
            item.addProperty("programId", onAir.get("programId").getAsString());
            item.addProperty("categoryId", 0);
            item.addProperty("programState", 0);
            items.add(item);
        }
        JsonArray days = new JsonArray();
        days.add(items);
        return days;
    }

    private static JsonArray page(JsonArray all, int page, int pageSize) {
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            items.add(all.get(i));
        }
        return items;
    }
}
