package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * An episode's page and what it leads to: the episode's detail with the programme's episodes as its
 * history (an episode is past, programme state "1"; favourite state per user from PlayerRoutes' store), a
 * programme's info (v2/program), a host's page, an episode's running order (v3/live/programList),
 * its document text (the reading task on the backup host, credited once a day per user and
 * episode), and song requests: the programmes of the daily schedule that take them, and the
 * request itself, kept in the data file's "songRequests" list in memory; with type
 * "oth", the live programme on air.
 */
final class EpisodeRoutes {
    private static final String API = "main-api.example/";

    private final JsonObject data;
    private final PlayerRoutes player;

    private EpisodeRoutes(JsonObject data) {
        this.data = data;
        this.player = new PlayerRoutes(data);
    }

    static void addTo(StubServer stub) {
        EpisodeRoutes routes = new EpisodeRoutes(stub.data());
        stub.route(API + "program/onAir", (params, body) -> StubServer.ok("oth".equals(params.get("type"))
                ? routes.onAir(params.get("programId"), params.get("session")) : routes.detail(params.get("programId"), params.get("session"))));
        stub.route(API + "v2/program", (params, body) -> routes.programme(params.get("id")));
        stub.route(API + "programhost/detail", (params, body) -> routes.host(params.get("hostId")));
        stub.route(API + "v3/live/programList", (params, body) -> StubServer.ok(routes.runningOrder(params.get("id"))));
        stub.route("backup-api.example/v2/task/do/readDocument_v2", (params, body) -> routes.document(params));
        stub.route(API + "programSong/getProgramList", (params, body) -> StubServer.ok(routes.songProgrammes(params.get("time"))));
        stub.route(API + "programSong/save", (params, body) -> routes.songRequest(params));
    }

    /**
     * Type "oth": the live programme of the on-air entry's channel (the first channel's for an id
     * of none, such as "0") as an on-air radio page; null for none.
     */
    private JsonObject onAir(String id, String session) {
        JsonObject entry = StubServer.find(data, "onAir", "id", id);
        JsonObject detail = player.liveDetail(entry != null ? entry.get("channelId").getAsString()
                : data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id").getAsString(), session);
        if (detail != null) {
            detail.addProperty("categoryId", "0");
            detail.addProperty("programState", "0");
        }
        return detail;
    }

    /**
     * The episode with this id (with its HTML context, if it has one, and messageAuthorization "1"
     * if it takes comments), its programme's fields and the programme's episodes in data order;
     * null for none.
     */
    private JsonObject detail(String episodeId, String session) {
        JsonObject episode = StubServer.find(data, "episodes", "episodeID", episodeId);
        if (episode == null) {
            return null;
        }
        JsonObject programme = StubServer.find(data, "programmes", "programId", episode.get("programID").getAsString());
        JsonObject detail = item(episode, programme, session);
        detail.addProperty("id", episodeId);
        detail.addProperty("programId", programme.get("programId").getAsString());
        detail.addProperty("categoryId", programme.get("categoryId").getAsString());
        detail.addProperty("info", programme.get("info").getAsString());
        detail.addProperty("programState", "1");
        detail.addProperty("hasProgramList", episode.has("programList") ? 1 : 0);
        detail.add("context", episode.get("context"));
        detail.add("messageAuthorization", episode.get("messageAuthorization"));
        JsonArray hosts = new JsonArray();
        for (JsonElement host : data.getAsJsonArray("hosts")) {
            if (programme.has("hostIds") && programme.getAsJsonArray("hostIds").contains(host.getAsJsonObject().get("hostId"))) {
                hosts.add(host);
            }
        }
        detail.add("hosts", hosts);
        JsonArray history = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("episodes")) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("programID").equals(episode.get("programID"))) {
                JsonObject item = item(other, programme, session);
                item.add("programId", other.get("episodeID"));
                item.add("time", other.get("time"));
                history.add(item);
            }
        }
        detail.add("history", history);
        return detail;
    }

    /** What the page and its history rows read of an episode, with the programme's art and download right. */
    private JsonObject item(JsonObject episode, JsonObject programme, String session) {
        JsonObject item = new JsonObject();
        String episodeId = episode.get("episodeID").getAsString();
        item.add("title", episode.get("title"));
        item.add("mediaUrl", episode.get("mediaUrl"));
        item.add("day", episode.get("showDate"));
        item.add("hasSong", episode.get("hasSong"));
        item.addProperty("programTitle", programme.get("title").getAsString());
        item.addProperty("programUrl", programme.get("picUrl").getAsString());
        item.addProperty("canDownload", programme.has("canDownload") ? programme.get("canDownload").getAsInt() : 0);
        item.addProperty("hasDocument", episode.has("document") ? 1 : 0);
        boolean favorite = player.isFavorite(episodeId, session);
        item.addProperty("isFavorite", favorite ? "1" : "0");
        item.addProperty("favoriteId", favorite ? "fav" + episodeId : "");
        return item;
    }

    /** A programme's title, art and info, answered flat with the status the downloads list checks. */
    private Map<String, Object> programme(String programId) {
        JsonObject programme = StubServer.find(data, "programmes", "programId", programId);
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", programme == null ? "100404" : "100200");
        if (programme != null) {
            answer.put("title", programme.get("title").getAsString());
            answer.put("picUrl", programme.get("picUrl").getAsString());
            answer.put("info", programme.get("info").getAsString());
        }
        return answer;
    }

    /**
     * A host's page: name, photo, info, links and the programmes the host presents; status 0 with
     * a message for no such host.
     */
    private Map<String, Object> host(String hostId) {
        JsonObject host = StubServer.find(data, "hosts", "hostId", hostId);
        if (host == null) {
            Map<String, Object> refused = StubServer.ok(null);
            refused.put("status", 0);
            refused.put("message", "no such host");
            return refused;
        }
        JsonObject page = new JsonObject();
        page.add("name", host.get("hostName"));
        page.add("imageUrl", host.get("hostUrl"));
        page.add("info", host.get("info"));
        page.add("weibo", host.get("weibo"));
        page.add("videoUrl", host.get("videoUrl"));
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.add("image", host.get("hostUrl"));
        images.add(image);
        page.add("images", images);
        JsonArray programs = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("programmes")) {
            JsonObject programme = element.getAsJsonObject();
            if (programme.has("hostIds") && programme.getAsJsonArray("hostIds").contains(host.get("hostId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("programId", programme.get("programId").getAsLong());
                item.add("title", programme.get("title"));
                item.add("info", programme.get("info"));
                item.add("programUrl", programme.get("picUrl"));
                item.add("categoryId", programme.get("categoryId"));
                programs.add(item);
            }
        }
        page.add("programs", programs);
        return StubServer.ok(page);
    }

    /** The parts of an episode in time order, each past (state 1); empty for an episode without one. */
    private JsonArray runningOrder(String episodeId) {
        JsonObject episode = StubServer.find(data, "episodes", "episodeID", episodeId);
        JsonArray parts = new JsonArray();
        if (episode != null && episode.has("programList")) {
            for (JsonElement element : episode.getAsJsonArray("programList")) {
                JsonObject part = element.getAsJsonObject().deepCopy();
                part.addProperty("programId", Long.parseLong(episodeId));
                part.add("day", episode.get("showDate"));
                part.addProperty("programState", 1);
                parts.add(part);
            }
        }
        return parts;
    }

    /** The episode's document for a signed-in reader, with the data file's credit on the first read of the day. */
    private Map<String, Object> document(Map<String, String> params) {
        JsonObject episode = StubServer.find(data, "episodes", "episodeID", params.getOrDefault("programId", ""));
        Map<String, Object> answer = new HashMap<>();
        if (params.getOrDefault("sessionId", "").isEmpty() || episode == null || !episode.has("document")) {
            answer.put("msg", params.getOrDefault("sessionId", "").isEmpty() ? "请先登录" : "没有文稿");
            return answer;
        }
        String read = params.get("sessionId") + "/" + params.get("programId") + "/" + params.get("date");
        boolean first = !StubServer.list(data, "documentReads").contains(new JsonPrimitive(read));
        StubServer.list(data, "documentReads").add(read);
        JsonObject document = new JsonObject();
        document.addProperty("credit", first ? data.get("documentCredit").getAsInt() : 0);
        document.add("content", episode.get("document"));
        answer.put("msg", "ok");
        answer.put("data", document);
        return answer;
    }

    /**
     * The daily schedule's programmes that take requests (the schedule is the same every day), for
     * a day given as yyyyMMdd; none for no such day.
     */
    private JsonArray songProgrammes(String day) {
        JsonArray programmes = new JsonArray();
        try {
            LocalDate.parse(day == null ? "" : day, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return programmes;
        }
        for (JsonElement element : data.getAsJsonArray("onAir")) {
            JsonObject onAir = element.getAsJsonObject();
            if (onAir.has("takesSongRequests") && onAir.get("takesSongRequests").getAsBoolean()) {
                JsonObject programme = new JsonObject();
                programme.add("id", onAir.get("programId"));
                programme.add("title", onAir.get("title"));
                programmes.add(programme);
            }
        }
        return programmes;
    }

    /** Keeps a signed-in user's request for a programme that takes them on that day; status "100200" when kept. */
    private Map<String, Object> songRequest(Map<String, String> params) {
        Map<String, Object> answer = new HashMap<>();
        JsonArray programmes = songProgrammes(params.get("time"));
        boolean offered = false;
        for (JsonElement programme : programmes) {
            offered |= programme.getAsJsonObject().get("id").getAsString().equals(params.get("programId"));
        }
        if (params.getOrDefault("session", "").isEmpty() || !offered || params.getOrDefault("song", "").isEmpty()) {
            answer.put("status", "100400");
            answer.put("message", params.getOrDefault("session", "").isEmpty() ? "请先登录" : (offered ? "请填写歌曲" : "当天没有可点播的节目"));
            return answer;
        }
        JsonObject request = new JsonObject();
        for (String key : new String[]{"session", "nickname", "anonymity", "phone", "song", "arrangeOther", "smsNotice",
                "time", "targetName", "targetPhone", "word", "programName", "programId"}) {
            request.addProperty(key, params.getOrDefault(key, ""));
        }
        StubServer.list(data, "songRequests").add(request);
        answer.put("status", "100200");
        answer.put("message", "ok");
        return answer;
    }
}
