// Stand-in for the content server's music paths: songs, their LRC lyrics and singers from data.json's "music",
// favourites kept per user while the server runs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

final class MusicRoutes {
    /** The code for an id the server does not know. */
    static final int NO_SUCH_ID = 9005;
    /** Where a song's LRC lyric is served (songs with a "lyric" in data.json). */
    static final String LYRIC_DIR = "media/music/lyric/";
    /** user id -> the program ids the user marked as favourite. */
    static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

    private MusicRoutes() {
    }

    static void register(StandInServer s) {
        for (JsonElement e : s.data.getAsJsonObject("music").getAsJsonArray("songs")) {
            JsonObject song = e.getAsJsonObject();
            if (song.has("lyric")) {
                String lyric = song.get("lyric").getAsString();
                s.route(LYRIC_DIR + song.get("music_id").getAsString() + ".lrc", true, r -> NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK, "text/plain; charset=utf-8", lyric));
            }
        }
        s.route("media/music/get_info", false, r -> {
            JsonObject song = find(s, "songs", "music_id", r.get("musicid", ""));
            if (song == null) {
                return StandInServer.error(NO_SUCH_ID, "no such music");
            }
            String id = song.get("music_id").getAsString();
            JsonObject singer = find(s, "singers", "singer_id", song.get("singer_id").getAsString());
            JsonObject o = StandInServer.ok();
            o.add("music_name", song.get("music_name"));
            o.add("singer_name", singer.get("singer_name"));
            o.add("album_name", song.get("album_name"));
            o.add("duration", song.get("duration"));
            o.addProperty("is_favourite", favouritesOf(r.userId).contains(id) ? 1 : 0);
            o.addProperty("play_token", UUID.randomUUID().toString().replace("-", ""));
            o.addProperty("lyric_url", HomedRoutes.base(s) + LYRIC_DIR + id + ".lrc");
            JsonObject posters = posters(s, singer);
            JsonObject list = new JsonObject();
            list.addProperty("1280x720", "music/" + id + ".jpg");
            posters.add("list", list);
            o.add("poster_list", posters);
            JsonArray attributes = new JsonArray();
            if (song.get("stream").getAsBoolean()) {
                JsonObject attribute = new JsonObject();
                attribute.addProperty("url", HomedRoutes.base(s) + "media/music/stream/" + id + ".mp3");
                attribute.addProperty("quality", "standard");
                attributes.add(attribute);
            }
            o.add("attribute_info", attributes);
            return o;
        });
        s.route("media/singer/get_list", false, r -> {
            JsonArray singers = s.data.getAsJsonObject("music").getAsJsonArray("singers");
            int size = Math.max(1, r.getInt("pagenum", 20));
            int from = (Math.max(1, r.getInt("pageidx", 1)) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(singers.size(), from + size); i++) {
                JsonObject singer = singers.get(i).getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("singer_id", singer.get("singer_id"));
                item.add("singer_name", singer.get("singer_name"));
                page.add(item);
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", singers.size());
            o.add("singer_list", page);
            return o;
        });
        s.route("media/singer/get_info", false, r -> {
            JsonObject singer = find(s, "singers", "singer_id", r.get("singerid", ""));
            if (singer == null) {
                return StandInServer.error(NO_SUCH_ID, "no such singer");
            }
            JsonObject o = StandInServer.ok();
            o.add("singer_id", singer.get("singer_id"));
            o.add("singer_name", singer.get("singer_name"));
            o.add("abstract", singer.get("abstract"));
            o.add("poster_list", posters(s, singer));
            return o;
        });
        s.route("favorite/set", false, r -> {
            for (String id : r.get("id", "").split("\\|")) {
                if (!id.isEmpty()) {
                    favouritesOf(r.userId).add(id);
                }
            }
            return StandInServer.ok();
        });
        s.route("favorite/cancel", false, r -> {
            for (String id : r.get("id", "").split("\\|")) {
                favouritesOf(r.userId).remove(id);
            }
            return StandInServer.ok();
        });
    }

    static Set<String> favouritesOf(String userId) {
        return favourites.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
    }

    private static JsonObject posters(StandInServer s, JsonObject singer) {
        JsonObject posters = new JsonObject();
        posters.addProperty("dir", HomedRoutes.base(s) + "poster/");
        posters.addProperty("singer_icon", "singer/" + singer.get("icon").getAsString());
        return posters;
    }

    static JsonObject find(StandInServer s, String list, String key, String value) {
        for (JsonElement e : s.data.getAsJsonObject("music").getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
