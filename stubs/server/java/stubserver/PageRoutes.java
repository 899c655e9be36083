package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The search, schedule and message pages. main-api.example/program/search answers the data
 * file's programmes whose title contains programName (ignoring case), as search results of
 * programme type 7. /program/programList answers the day startTime names with the data file's
 * on-air entries of the main (first) channel, as one day's schedule (the same every day; see
 * schedule). /sendmessage/message answers a page (page, pageSize) of the data file's public
 * notices.
 */
final class PageRoutes {
    private static final String API = "main-api.example/";

    static void addTo(StubServer stub) {
        stub.route(API + "program/search", (params, body) -> StubServer.ok(search(stub.data(), params.getOrDefault("programName", ""))));
        stub.route(API + "sendmessage/message", (params, body) -> StubServer.ok(StubServer.page(stub.data().getAsJsonArray("notices"), params)));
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

    /**
     * The day's schedule rows: time "HH:mm - HH:mm", the programme as subtitle, and categoryId 0
     * on air, 1 to come, 2 over (by this machine's clock). A row that is not on air names the
     * episode of its programme shown that day, if there is one, as programId.
     */
    private static JsonArray schedule(JsonObject data, String day) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonArray items = new JsonArray();
        JsonElement mainChannel = data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id");
        for (JsonElement element : data.getAsJsonArray("onAir")) {
            JsonObject onAir = element.getAsJsonObject();
            if (!mainChannel.equals(onAir.get("channelId"))) {
                continue;
            }
            String start = day + " " + onAir.get("startTime").getAsString();
            String stop = day + " " + onAir.get("stopTime").getAsString();
            int state = now.compareTo(start) < 0 ? 1 : now.compareTo(stop) < 0 ? 0 : 2;
            String programId = onAir.get("programId").getAsString();
            JsonObject item = new JsonObject();
            JsonObject programme = StubServer.find(data, "programmes", "programId", programId);
            item.add("subTitle", programme.get("title"));
            item.add("programUrl", programme.get("picUrl"));
            for (JsonElement episode : data.getAsJsonArray("episodes")) {
                JsonObject shown = episode.getAsJsonObject();
                if (state != 0 && shown.get("programID").getAsString().equals(programId) && shown.get("showDate").getAsString().equals(day)) {
                    programId = shown.get("episodeID").getAsString();
                }
            }
            item.addProperty("title", onAir.get("title").getAsString());
            item.addProperty("info", onAir.get("info").getAsString());
            item.addProperty("day", day);
            item.addProperty("startTime", onAir.get("startTime").getAsString());
            item.addProperty("time", onAir.get("startTime").getAsString().substring(0, 5) + " - " + onAir.get("stopTime").getAsString().substring(0, 5));
            item.addProperty("programId", programId);
            item.addProperty("categoryId", state);
            item.addProperty("programState", state);
            items.add(item);
        }
        JsonArray days = new JsonArray();
        days.add(items);
        return days;
    }
}
