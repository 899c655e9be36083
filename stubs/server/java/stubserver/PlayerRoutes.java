package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * What playback calls: the on-air list and live detail, a programme's episode pages, favourites,
 * a programme's song list, and the media itself. Files under stubs/server/media are served as
 * /media/...; /media/live/index.m3u8 is a live playlist over the segments in media/live, a window
 * of three that moves on one segment every two seconds and starts the segments over behind a
 * discontinuity. The main live stream, http://stream.example/915.m3u8, is that playlist too.
 */
final class PlayerRoutes {
    private static final String API = "main-api.example/";
    private static final String STREAM = "stream.example/";
    private static final String IMAGES = "images.example/";
    private static final Path MEDIA = Paths.get("stubs/server/media");
    private static final int PAGE_SIZE = 2;
    private static final int SEGMENT_MS = 2000;
    private static final int WINDOW = 3;

    private final JsonObject data;

    PlayerRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer stub) {
        PlayerRoutes routes = new PlayerRoutes(stub.data());
        stub.route(API + "v3/live", (params, body) -> routes.onAir());
        stub.route(API + "v3/live/detail", (params, body) -> StubServer.ok(routes.liveDetail(params.get("id"))));
        stub.route(API + "program/historyList", (params, body) -> routes.historyPage(params));
        stub.route(API + "favorite/save", (params, body) -> routes.saveFavorite(params));
        stub.route(API + "favorite/delete", (params, body) -> routes.deleteFavorite(params));
        stub.route(API + "monitoring/historyList", (params, body) -> StubServer.ok(routes.songs("stream".equals(params.get("type"))
                ? routes.liveDetail(params.get("id")).get("id").getAsString() : params.get("id"))));
        stub.route(API + "monitoring/getFrist", (params, body) -> routes.lastSong(params.get("id")));
        try (Stream<Path> files = Files.walk(MEDIA)) {
            files.filter(Files::isRegularFile).forEach(file -> routeFile(stub, MEDIA.relativize(file).toString().replace('\\', '/'), file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.route("media/live/index.m3u8", (params, body) -> livePlaylist(System.currentTimeMillis()));
        stub.route(STREAM + "915.m3u8", (params, body) -> livePlaylist(System.currentTimeMillis()));
    }

    /**
     * A media file under /media/; the live segments also beside the main stream's playlist on the
     * stream host, and media/image/... also on the image host, where the app names them (the
     * pictures are PNG whatever their names say: decoders read the content).
     */
    private static void routeFile(StubServer stub, String path, Path file) {
        stub.route("media/" + path, (params, body) -> read(file));
        if (path.startsWith("live/")) {
            stub.route(STREAM + path.substring("live/".length()), (params, body) -> read(file));
        } else if (path.startsWith("image/")) {
            stub.route(IMAGES + path, (params, body) -> read(file));
        }
    }

    /** The channels, with the first channel's programme on air. */
    private Map<String, Object> onAir() {
        Map<String, Object> response = StubServer.ok(data.getAsJsonArray("channels"));
        response.put("onair", liveDetail(data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id").getAsString()));
        return response;
    }

    /** The programme on air on a channel, with the channel's stream and art; null for no channel. */
    JsonObject liveDetail(String channelId) {
        for (JsonElement element : data.getAsJsonArray("onAir")) {
            JsonObject programme = element.getAsJsonObject();
            if (programme.get("channelId").getAsString().equals(channelId)) {
                JsonObject channel = find("channels", "id", channelId);
                JsonObject detail = programme.deepCopy();
                detail.add("mediaUrl", channel.get("mediaUrl"));
                detail.add("programUrl", channel.get("programUrl"));
                detail.addProperty("programTitle", find("programmes", "programId", programme.get("programId").getAsString())
                        .get("title").getAsString());
                detail.addProperty("isFavorite", isFavorite(programme.get("id").getAsString()) ? "1" : "0");
                return detail;
            }
        }
        return null;
    }

    /**
     * One page of a programme's past episodes, as the app's programme list items; sort 0 is oldest
     * first, 1 newest first.
     */
    private Map<String, Object> historyPage(Map<String, String> params) {
        String programId = params.get("programId");
        JsonObject programme = find("programmes", "programId", programId);
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("episodes")) {
            if (element.getAsJsonObject().get("programID").getAsString().equals(programId)) {
                episodes.add(element.getAsJsonObject());
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(e -> e.get("showDate").getAsString());
        episodes.sort("1".equals(params.get("sort")) ? byDate.reversed() : byDate);
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(episodes.size(), page * PAGE_SIZE); i++) {
            JsonObject episode = episodes.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("programId", episode.get("episodeID").getAsString());
            item.addProperty("title", episode.get("title").getAsString());
            item.addProperty("programTitle", programme.get("title").getAsString());
            item.addProperty("programUrl", programme.get("picUrl").getAsString());
            item.addProperty("mediaUrl", episode.get("mediaUrl").getAsString());
            item.addProperty("day", episode.get("showDate").getAsString());
            item.addProperty("time", episode.get("time").getAsString());
            item.addProperty("programType", params.getOrDefault("category", "1"));
            item.addProperty("hasSong", episode.get("hasSong").getAsInt());
            item.addProperty("isFavorite", isFavorite(episode.get("episodeID").getAsString()) ? "1" : "0");
            items.add(item);
        }
        Map<String, Object> response = StubServer.ok(items);
        response.put("pageSize", PAGE_SIZE);
        response.put("totalSize", episodes.size());
        response.put("totalPage", (episodes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return response;
    }

    /** Favourites are kept per item; the favourite's id is "fav" and the item's id. */
    private Map<String, Object> saveFavorite(Map<String, String> params) {
        if (!isFavorite(params.get("programId"))) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", "fav" + params.get("programId"));
            favorite.addProperty("programId", params.get("programId"));
            favorite.addProperty("type", params.get("type"));
            favorites().add(favorite);
        }
        Map<String, String> saved = new HashMap<>();
        saved.put("id", "fav" + params.get("programId"));
        return StubServer.ok(saved);
    }

    /** Deletes by the favourite's id, which the app sends as programId. */
    private Map<String, Object> deleteFavorite(Map<String, String> params) {
        JsonArray favorites = favorites();
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getAsJsonObject().get("id").getAsString().equals(params.get("programId"))) {
                favorites.remove(i);
                return StubServer.ok(null);
            }
        }
        Map<String, Object> response = StubServer.ok(null);
        response.put("status", 0);
        response.put("message", "no such favourite");
        return response;
    }

    private boolean isFavorite(String programId) {
        for (JsonElement favorite : favorites()) {
            if (favorite.getAsJsonObject().get("programId").getAsString().equals(programId)) {
                return true;
            }
        }
        return false;
    }

    private JsonArray favorites() {
        if (!data.has("favorites")) {
            data.add("favorites", new JsonArray());
        }
        return data.getAsJsonArray("favorites");
    }

    /**
     * The songs played in an episode or on-air programme, in time order; a channel (type "stream")
     * lists those of its programme on air.
     */
    private JsonArray songs(String id) {
        JsonArray songs = new JsonArray();
        for (JsonElement song : data.getAsJsonArray("songs")) {
            if (song.getAsJsonObject().get("episodeID").getAsString().equals(id)) {
                songs.add(song);
            }
        }
        return songs;
    }

    /** The song playing now (the last one listed) in the form the song poll reads. */
    private Map<String, Object> lastSong(String id) {
        JsonArray songs = songs(id);
        Map<String, Object> song = new HashMap<>();
        if (songs.size() > 0) {
            JsonObject last = songs.get(songs.size() - 1).getAsJsonObject();
            song.put("title", last.get("title").getAsString());
            song.put("artists", last.get("artist").getAsString());
            song.put("time", last.get("time").getAsString());
        }
        return song;
    }

    static String livePlaylist(long nowMs) {
        List<String> segments = new ArrayList<>();
        try (Stream<Path> files = Files.list(MEDIA.resolve("live"))) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".ts")).sorted().forEach(segments::add);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long last = nowMs / SEGMENT_MS;
        long first = last - WINDOW + 1;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n')
                .append("#EXT-X-DISCONTINUITY-SEQUENCE:").append(first / segments.size()).append('\n');
        for (long sequence = first; sequence <= last; sequence++) {
            if (sequence != first && sequence % segments.size() == 0) {
                playlist.append("#EXT-X-DISCONTINUITY\n");
            }
            playlist.append("#EXTINF:2.0,\n").append(segments.get((int) (sequence % segments.size()))).append('\n');
        }
        return playlist.toString();
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
