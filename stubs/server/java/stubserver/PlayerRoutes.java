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
 * a programme's song list, and the media itself. Favourites (and favourite songs) are kept per
 * user; favorite/mylist lists one kind of them a page at a time: 0 episodes, 1 shows (saved with
 * type 7 or 8, a programme's list), 2 others (live programmes, channels, lanes). Files under
 * stubs/server/media are served as /media/...; /media/live/index.m3u8 is a live playlist over the
 * segments in media/live, a window of three that moves on one segment every two seconds and
 * starts the segments over behind a discontinuity. The main live stream,
 * http://stream.example/915.m3u8, is that playlist too.
 */
final class PlayerRoutes {
    private static final String API = "main-api.example/";
    private static final String STREAM = "stream.example/";
    private static final String IMAGES = "images.example/";
    private static final Path MEDIA = Paths.get("stubs/server/media");
    private static final int PAGE_SIZE = 20;
    private static final int SEGMENT_MS = 2000;
    private static final int WINDOW = 3;

    private final JsonObject data;

    PlayerRoutes(JsonObject data) {
        this.data = data;
    }

    static void addTo(StubServer stub) {
        PlayerRoutes routes = new PlayerRoutes(stub.data());
        stub.route(API + "v3/live", (params, body) -> routes.onAir(params.get("session")));
        stub.route(API + "v3/live/detail", (params, body) -> StubServer.ok(routes.liveDetail(params.get("id"), params.get("session"))));
        stub.route(API + "program/historyList", (params, body) -> routes.historyPage(params));
        stub.route(API + "favorite/save", (params, body) -> routes.saveFavorite(params));
        stub.route(API + "favorite/delete", (params, body) -> routes.deleteFavorite(params));
        stub.route(API + "favorite/mylist", (params, body) -> routes.favoritePage(params));
        stub.route(API + "userSong/saveFavorite", (params, body) -> routes.saveSong(params));
        stub.route(API + "userSong/deleteFavorite", (params, body) -> routes.deleteSong(params));
        stub.route(API + "userSong/getFavoriteList", (params, body) -> StubServer.ok(routes.favoriteSongs(params.get("session"))));
        stub.route(API + "monitoring/historyList", (params, body) -> StubServer.ok(routes.songs("stream".equals(params.get("type"))
                ? StubServer.find(routes.data, "onAir", "channelId", params.get("id")).get("id").getAsString() : params.get("id"), params.get("session"))));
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
     * stream host, media/image/... also on the image host and media/download/... (the update) on
     * the API host, where the app names them (the pictures are PNG whatever their names say:
     * decoders read the content).
     */
    private static void routeFile(StubServer stub, String path, Path file) {
        stub.route("media/" + path, (params, body) -> read(file));
        // The episodes' WAV files are also served under .mp3 names, the only episodes the programme page plays.
        stub.route("media/" + path.replaceFirst("\\.wav$", ".mp3"), (params, body) -> read(file));
        if (path.startsWith("live/")) {
            stub.route(STREAM + path.substring("live/".length()), (params, body) -> read(file));
        } else if (path.startsWith("image/")) {
            stub.route(IMAGES + path, (params, body) -> read(file));
        } else if (path.startsWith("download/")) {
            stub.route(API + path, (params, body) -> read(file));
        }
    }

    /** The channels, with the first channel's programme on air. */
    private Map<String, Object> onAir(String session) {
        Map<String, Object> response = StubServer.ok(data.getAsJsonArray("channels"));
        response.put("onair", liveDetail(data.getAsJsonArray("channels").get(0).getAsJsonObject().get("id").getAsString(), session));
        return response;
    }

    /** The programme on air on a channel, with the channel's stream and art; null for no channel. */
    JsonObject liveDetail(String channelId, String session) {
        JsonObject programme = StubServer.find(data, "onAir", "channelId", channelId);
        if (programme == null) {
            return null;
        }
        JsonObject channel = StubServer.find(data, "channels", "id", channelId);
        JsonObject detail = programme.deepCopy();
        detail.add("mediaUrl", channel.get("mediaUrl"));
        detail.add("programUrl", channel.get("programUrl"));
        detail.addProperty("programTitle", StubServer.find(data, "programmes", "programId", programme.get("programId").getAsString())
                .get("title").getAsString());
        detail.addProperty("isFavorite", isFavorite(programme.get("id").getAsString(), session) ? "1" : "0");
        return detail;
    }

    /**
     * One page of a programme's past episodes, as the app's programme list items; sort 0 is oldest
     * first, 1 newest first. The page carries whether the session saved the programme itself, with
     * the favourite's id the page removes it by.
     */
    private Map<String, Object> historyPage(Map<String, String> params) {
        String programId = params.get("programId");
        JsonObject programme = StubServer.find(data, "programmes", "programId", programId);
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
            item.addProperty("isFavorite", isFavorite(episode.get("episodeID").getAsString(), params.get("session")) ? "1" : "0");
            items.add(item);
        }
        Map<String, Object> response = StubServer.ok(items);
        response.put("logoUrl", programme.get("picUrl").getAsString());
        response.put("info", programme.get("info").getAsString());
        response.put("pageSize", PAGE_SIZE);
        response.put("totalSize", episodes.size());
        response.put("totalPage", (episodes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        boolean favorite = isFavorite(programId, params.get("session"));
        response.put("isFavorite", favorite ? 1 : 0);
        response.put("favoriteId", favorite ? "fav" + programId : "");
        return response;
    }

    /** Favourites are kept per user and item; the favourite's id is "fav" and the item's id. */
    private Map<String, Object> saveFavorite(Map<String, String> params) {
        if (!isFavorite(params.get("programId"), params.get("session"))) {
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", "fav" + params.get("programId"));
            favorite.addProperty("session", params.get("session"));
            favorite.addProperty("programId", params.get("programId"));
            favorite.addProperty("type", params.get("type"));
            favorites().add(favorite);
        }
        Map<String, String> saved = new HashMap<>();
        saved.put("id", "fav" + params.get("programId"));
        return StubServer.ok(saved);
    }

    /** Deletes the session's favourite by its id, which the app sends as programId. */
    private Map<String, Object> deleteFavorite(Map<String, String> params) {
        return remove(favorites(), params.get("session"), params.get("programId"));
    }

    private static Map<String, Object> remove(JsonArray list, String session, String id) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject item = list.get(i).getAsJsonObject();
            if (item.get("id").getAsString().equals(id) && item.get("session").getAsString().equals(String.valueOf(session))) {
                list.remove(i);
                return StubServer.ok(null);
            }
        }
        Map<String, Object> response = StubServer.ok(null);
        response.put("status", 0);
        response.put("message", "no such favourite");
        return response;
    }

    boolean isFavorite(String programId, String session) {
        for (JsonElement favorite : favorites()) {
            JsonObject item = favorite.getAsJsonObject();
            if (item.get("programId").getAsString().equals(programId) && item.get("session").getAsString().equals(String.valueOf(session))) {
                return true;
            }
        }
        return false;
    }

    private JsonArray favorites() {
        return StubServer.list(data, "favorites");
    }

    /** One page of the session's favourites of one kind (the type parameter), newest first. */
    private Map<String, Object> favoritePage(Map<String, String> params) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : favorites()) {
            JsonObject favorite = element.getAsJsonObject();
            JsonObject item = favoriteItem(favorite);
            if (favorite.get("session").getAsString().equals(params.get("session")) && params.get("type").equals(item.remove("kind").getAsString())) {
                items.add(0, item);
            }
        }
        return StubServer.ok(StubServer.page(items, params));
    }

    /** A favourite as the list's item, with its kind: an episode, a programme's list, or another item. */
    private JsonObject favoriteItem(JsonObject favorite) {
        String programId = favorite.get("programId").getAsString();
        String type = favorite.get("type").getAsString();
        JsonObject episode = StubServer.find(data, "episodes", "episodeID", programId);
        JsonObject onAir = StubServer.find(data, "onAir", "id", programId);
        JsonObject programme = StubServer.find(data, "programmes", "programId", episode != null ? episode.get("programID").getAsString()
                : onAir != null ? onAir.get("programId").getAsString() : programId);
        JsonObject item = new JsonObject();
        item.addProperty("id", favorite.get("id").getAsString());
        item.addProperty("favoriteId", favorite.get("id").getAsString());
        item.addProperty("isFavorite", "1");
        item.addProperty("programId", programId);
        item.addProperty("programType", type);
        item.addProperty("kind", "7".equals(type) || "8".equals(type) ? 1 : episode != null ? 0 : 2);
        item.addProperty("canDownload", episode != null ? "1" : "0");
        JsonObject named = episode != null ? episode : onAir != null ? onAir : programme;
        for (String list : new String[]{"channels", "lanes"}) {
            named = named != null ? named : StubServer.find(data, list, "id", programId);
        }
        item.addProperty("title", named == null ? programId : named.get("title").getAsString());
        if (programme != null) {
            item.addProperty("programTitle", programme.get("title").getAsString());
            item.addProperty("programUrl", programme.get("picUrl").getAsString());
            item.addProperty("info", programme.get("info").getAsString());
            item.addProperty("baseId", programme.get("programId").getAsString());
        }
        if (episode != null) {
            item.add("mediaUrl", episode.get("mediaUrl"));
            item.add("day", episode.get("showDate"));
            item.add("time", episode.get("time"));
        }
        return item;
    }

    /** Saves a song for the session; the favourite's id is "song" and the song's id. */
    private Map<String, Object> saveSong(Map<String, String> params) {
        String id = "song" + params.get("id");
        remove(StubServer.list(data, "favoriteSongs"), params.get("session"), id);
        JsonObject favorite = new JsonObject();
        favorite.addProperty("id", id);
        favorite.addProperty("session", params.get("session"));
        favorite.addProperty("songId", params.get("id"));
        StubServer.list(data, "favoriteSongs").add(favorite);
        Map<String, String> saved = new HashMap<>();
        saved.put("id", id);
        return StubServer.ok(saved);
    }

    private Map<String, Object> deleteSong(Map<String, String> params) {
        Map<String, Object> response = remove(StubServer.list(data, "favoriteSongs"), params.get("session"), params.get("id"));
        response.put("status", String.valueOf(response.get("status")));
        return response;
    }

    /** The session's favourite songs, newest first, each with its favourite's id. */
    private JsonArray favoriteSongs(String session) {
        JsonArray songs = new JsonArray();
        JsonArray favorites = StubServer.list(data, "favoriteSongs");
        for (int i = favorites.size() - 1; i >= 0; i--) {
            JsonObject favorite = favorites.get(i).getAsJsonObject();
            JsonObject song = StubServer.find(data, "songs", "id", favorite.get("songId").getAsString());
            if (favorite.get("session").getAsString().equals(String.valueOf(session)) && song != null) {
                JsonObject item = new JsonObject();
                item.add("id", favorite.get("id"));
                item.add("title", song.get("title"));
                item.add("artist", song.get("artist"));
                item.addProperty("album", song.has("album") ? song.get("album").getAsString() : "");
                songs.add(item);
            }
        }
        return songs;
    }

    /**
     * The songs played in an episode or on-air programme, in time order, with the session's favourite
     * marks; a channel (type "stream") lists those of its programme on air.
     */
    private JsonArray songs(String id, String session) {
        JsonArray songs = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject().deepCopy();
            if (song.get("episodeID").getAsString().equals(id)) {
                boolean favorite = false;
                for (JsonElement saved : StubServer.list(data, "favoriteSongs")) {
                    favorite |= saved.getAsJsonObject().get("session").getAsString().equals(String.valueOf(session))
                            && saved.getAsJsonObject().get("songId").equals(song.get("id"));
                }
                song.addProperty("favorite", favorite ? 1 : 0);
                song.addProperty("favoriteId", favorite ? "song" + song.get("id").getAsString() : null);
                songs.add(song);
            }
        }
        return songs;
    }

    /** The song playing now (the last one listed) in the form the song poll reads. */
    private Map<String, Object> lastSong(String id) {
        JsonArray songs = songs(id, null);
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

    static byte[] read(Path file) {
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
