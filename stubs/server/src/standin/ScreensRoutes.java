package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The paths of the app's start and homed screens (data under "screens"): the web configs of the
 * home and wisdom tabs, programmes by column with paging, the recommend banners and rank, search,
 * VOD and series details with their stream addresses (programmes under "paid" answer unpaid),
 * the programme guide of a channel (events computed per day from the names under "events"),
 * channel details, watch history (kept per user while the server runs), favourites (the set the
 * favourite paths keep), server time, password change and feedback.
 */
final class ScreensRoutes {
    /** The answer for a programme that is not bought: billing here always answers unpaid. */
    static final int NOT_PURCHASED = 9103;
    static final int WRONG_PASSWORD = 9201;
    static final int NAME_TAKEN = 9005;

    private static final Map<String, JsonArray> HISTORY = new ConcurrentHashMap<>();
    /** news id -> the users who praised it; news id -> its comments, oldest first. */
    private static final Map<String, Set<String>> PRAISES = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> COMMENTS = new ConcurrentHashMap<>();
    static final List<String> FEEDBACK = new ArrayList<>();

    private ScreensRoutes() {
    }

    static JsonObject screens(StandInServer s) {
        return s.data.getAsJsonObject("screens");
    }

    static void register(StandInServer s) {
        s.route("app/mobile/shouye/NewsConfig.json", true, r -> onHost(s, screens(s).get("newsConfig")));
        s.route("app/mobile/shouye/AppModulesConfig.json", true, r -> onHost(s, screens(s).get("appModules")));
        s.route("app/mobile/wisdom/WisdomCircle.json", true, r -> onHost(s, screens(s).get("wisdom")));
        programmes(s);
        news(s);
        players(s);
        guide(s);
        bookings(s);
        mine(s);
    }

    /** A web config with its pages and pictures ("/..." in the data) on this server: the app loads them as they come. */
    static JsonElement onHost(StandInServer s, JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(onHost(s, x));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), onHost(s, x.getValue()));
            }
            return o;
        }
        boolean path = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/");
        return path ? new JsonPrimitive(HomedRoutes.base(s) + e.getAsString().substring(1)) : e;
    }

    // ------------------------------------------------------------------ programmes, recommend, search

    /** A programme as the lists give it, with its poster directory on this server. */
    static JsonObject item(StandInServer s, JsonObject p) {
        JsonObject o = p.deepCopy();
        o.remove("label");
        o.add("poster_list", posters(s, "vod", p.get("id").getAsString()));
        o.addProperty("is_purchased", isPaid(s, p.get("id").getAsString()) ? 0 : 1);
        return o;
    }

    /** A poster list: the directory of the kind on this server, and the item's poster there. */
    static JsonObject posters(StandInServer s, String kind, String id) {
        JsonObject posters = new JsonObject();
        posters.addProperty("dir", HomedRoutes.base(s) + "poster/" + kind + "/");
        JsonObject sizes = new JsonObject();
        sizes.addProperty("246x138", id + ".jpg");
        posters.add("list", sizes);
        return posters;
    }

    static boolean isPaid(StandInServer s, String id) {
        for (JsonElement e : screens(s).getAsJsonArray("paid")) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** The programmes in the column or any column below it, the music column's songs among them. */
    static List<JsonObject> inColumn(StandInServer s, int label) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : screens(s).getAsJsonArray("programs")) {
            all.add(e.getAsJsonObject());
        }
        for (JsonElement e : s.data.getAsJsonObject("music").getAsJsonArray("songs")) {
            all.add(songRow(s, e.getAsJsonObject()));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : all) {
            int l = p.get("label").getAsInt();
            if (label == 0 || l == label || parentOf(s, l) == label) {
                found.add(p);
            }
        }
        return found;
    }

    /** A song as a programme row: type 5 (music), its id and name as the music player is handed them. */
    static JsonObject songRow(StandInServer s, JsonObject song) {
        JsonObject p = new JsonObject();
        p.add("id", song.get("music_id"));
        p.add("name", song.get("music_name"));
        p.addProperty("type", 5);
        p.add("label", song.get("label"));
        p.add("singer_name", MusicRoutes.find(s, "singers", "singer_id", song.get("singer_id").getAsString()).get("singer_name"));
        p.add("album_name", song.get("album_name"));
        p.add("duration", song.get("duration"));
        return p;
    }

    static int parentOf(StandInServer s, int type) {
        for (JsonElement e : s.data.getAsJsonArray("types")) {
            if (e.getAsJsonObject().get("id").getAsInt() == type) {
                return e.getAsJsonObject().get("parent").getAsInt();
            }
        }
        return -1;
    }

    static JsonObject page(StandInServer s, List<JsonObject> all, StandInServer.Request r, String key) {
        int size = r.getInt("pagenum", 20);
        int from = (r.getInt("pageidx", 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            list.add(item(s, all.get(i)));
        }
        JsonObject o = StandInServer.ok();
        o.addProperty("total", all.size());
        o.add(key, list);
        return o;
    }

    /** The list in the app's sort order (1 most watched, 3 best rated, 4 newest first); others as stored. */
    static List<JsonObject> sorted(List<JsonObject> all, String sortBy) {
        String field = "1".equals(sortBy) ? "times" : "3".equals(sortBy) ? "score" : "4".equals(sortBy) ? "release_time" : null;
        if (field != null) {
            all.sort((a, b) -> {
                JsonElement x = b.get(field), y = a.get(field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                return x.getAsJsonPrimitive().isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
                        : x.getAsString().compareTo(y.getAsString());
            });
        }
        return all;
    }

    private static void programmes(StandInServer s) {
        s.route("homed/program/get_list", false, r -> {
            int label = r.getInt("label", -1);
            int parent = parentOf(s, label);
            if (contentTypeOf(s, parent) == 1) {
                return liveChannels(s, parent, r);
            }
            return page(s, sorted(inColumn(s, label), r.get("sortby", "")), r, "list");
        });
        s.route("recommend/get_top_recommend", false, r -> {
            List<JsonObject> vod = new ArrayList<>();
            for (JsonObject p : inColumn(s, 0)) {
                if (p.get("type").getAsInt() == 2) {
                    vod.add(p);
                }
            }
            return page(s, vod.subList(0, Math.min(vod.size(), r.getInt("num", 4))), r, "recommend_list");
        });
        s.route("recommend/get_recommend_by_label", false, r -> {
            int label = r.getInt("label", 0);
            JsonObject group = new JsonObject();
            group.addProperty("label", String.valueOf(label));
            group.addProperty("name", nameOf(s, label));
            // 1100 is the search screen's hot label (as the rank list's): the hot words' programmes
            group.add("list", page(s, label == 1100 ? hot(s) : inColumn(s, label), r, "list").get("list"));
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject o = StandInServer.ok();
            o.add("recommend_list", groups);
            return o;
        });
        // what goes with a programme: the others of its kind
        s.route("recommend/get_recommend_by_id", false, r -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject p : inColumn(s, 0)) {
                if (!p.get("id").getAsString().equals(r.get("id", r.get("programid", "")))
                        && p.get("type").getAsInt() == 2) {
                    others.add(p);
                }
            }
            return page(s, others, r, "list");
        });
        s.route("recommend/get_rank_list", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : screens(s).getAsJsonArray("hot")) {
                JsonObject o = new JsonObject();
                o.add("name", e);
                list.add(o);
            }
            JsonObject o = StandInServer.ok();
            o.add("list", list);
            return o;
        });
        // a subject page: its head (its posters, favourite when the user's favourites hold it) and its programmes by page
        s.route("subject/get_info", false, r -> {
            JsonObject subject = subject(s, r.get("subjectid", ""));
            if (subject == null) {
                return StandInServer.error(404, "no such subject");
            }
            JsonObject o = StandInServer.ok();
            for (Map.Entry<String, JsonElement> e : subject.entrySet()) {
                if (!e.getKey().equals("programs")) {
                    o.add(e.getKey(), e.getValue());
                }
            }
            o.add("poster_list", posters(s, "subject", r.get("subjectid", "")));
            o.addProperty("subject_num", subject.getAsJsonArray("programs").size());
            o.addProperty("is_favorite", MusicRoutes.favouritesOf(r.userId).contains(r.get("subjectid", "")) ? 1 : 0);
            return o;
        });
        s.route("subject/program/get_list", false, r -> {
            JsonObject subject = subject(s, r.get("subjectid", ""));
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : subject == null ? new JsonArray() : subject.getAsJsonArray("programs")) {
                // the episode it is (SubjectInfoActivity reads current_idx unchecked)
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("current_idx", String.valueOf(all.size() + 1));
                // an episode of the subject's series (SubjectInfoActivity opens a type-2 item by its series_id)
                p.add("series_id", subject.get("series_id"));
                all.add(p);
            }
            return page(s, all, r, "list");
        });
        s.route("search/search_by_keyword", false, r -> {
            String keyword = r.get("keyword", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : inColumn(s, 0)) {
                if (!keyword.isEmpty() && p.get("name").getAsString().contains(keyword)) {
                    // with its column's content type, which the result page's tabs group by
                    JsonObject hit = p.deepCopy();
                    hit.addProperty("content_type", contentTypeOf(s, p.get("label").getAsInt()));
                    found.add(hit);
                }
            }
            return page(s, found, r, "list");
        });
    }

    /** The programmes of the hot words (screens.hot), in their order. */
    static List<JsonObject> hot(StandInServer s) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement name : screens(s).getAsJsonArray("hot")) {
            for (JsonObject p : inColumn(s, 0)) {
                if (p.get("name").getAsString().equals(name.getAsString())) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    static JsonObject subject(StandInServer s, String id) {
        for (JsonElement e : screens(s).getAsJsonArray("subjects")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int contentTypeOf(StandInServer s, int type) {
        for (JsonElement e : s.data.getAsJsonArray("types")) {
            if (e.getAsJsonObject().get("id").getAsInt() == type) {
                return e.getAsJsonObject().get("content_type").getAsInt();
            }
        }
        return -1;
    }

    /** A category of the live column: the column's channels, each with what it plays now (pf_info). */
    static JsonObject liveChannels(StandInServer s, int liveLabel, StandInServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonObject("mobile").getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (ch.get("label").getAsInt() == liveLabel) {
                list.add(channelItem(s, ch));
            }
        }
        JsonObject o = StandInServer.ok();
        o.addProperty("total", list.size());
        o.add("list", list);
        return o;
    }

    /** A live channel as the lists give it, with what it plays this hour and the next. */
    static JsonObject channelItem(StandInServer s, JsonObject ch) {
        JsonArray names = screens(s).getAsJsonArray("events");
        long now = System.currentTimeMillis() / 1000;
        long hour = now - now % 3600;
        JsonObject item = new JsonObject();
        item.add("id", ch.get("chnl_id"));
        item.add("name", ch.get("chnl_name"));
        item.addProperty("type", 1);
        item.addProperty("is_purchased", 1);
        item.add("poster_list", posters(s, "channel", ch.get("chnl_id").getAsString()));
        JsonArray pf = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject ev = new JsonObject();
            long start = hour + i * 3600L;
            ev.addProperty("id", ch.get("chnl_id").getAsString() + start);
            ev.addProperty("name", names.get((int) ((start / 3600) % names.size())).getAsString());
            ev.addProperty("start_time", start);
            ev.addProperty("end_time", start + 3600);
            pf.add(ev);
        }
        item.add("pf_info", pf);
        return item;
    }

    static String nameOf(StandInServer s, int type) {
        for (JsonElement e : s.data.getAsJsonArray("types")) {
            if (e.getAsJsonObject().get("id").getAsInt() == type) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ news: articles, praise, comments

    private static void news(StandInServer s) {
        s.route("news/get_info", false, r -> {
            String id = r.get("newsid", r.get("id", ""));
            JsonObject p = programme(s, id);
            if (p == null || p.get("type").getAsInt() != 8) {
                return StandInServer.error(9404, "no such news");
            }
            Set<String> praised = PRAISES.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            JsonObject info = new JsonObject();
            info.addProperty("news_id", Long.parseLong(id));
            info.add("title", p.get("name"));
            info.add("content", p.get("desc"));
            info.addProperty("type", 1);
            info.add("release_time", p.get("release_time"));
            info.add("source", p.get("source"));
            if (p.has("news_img_list")) {
                info.add("news_img_list", onHost(s, p.get("news_img_list")));
            }
            info.addProperty("praise_num", praised.size());
            // 1 praised, 0 degraded, -1 neither (the app reads 0 as a degrade)
            info.addProperty("my_praise_record", praised.contains(r.userId) ? 1 : -1);
            info.addProperty("comment_num", COMMENTS.computeIfAbsent(id, k -> new JsonArray()).size());
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });
        // the news pictures and picture links: a PNG of one colour, from its name
        s.route("poster/gallery/", true, r -> {
            byte[] png = LiveRoutes.png(r.path.hashCode() & 0xFFFFFF);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
        });
        // praise 1 adds the user's praise, anything else takes it back
        s.route("score/praise", false, r -> {
            Set<String> praised = PRAISES.computeIfAbsent(r.get("id", ""), k -> ConcurrentHashMap.newKeySet());
            if ("1".equals(r.get("praise", "1"))) {
                praised.add(r.userId);
            } else {
                praised.remove(r.userId);
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("praise_num", praised.size());
            return o;
        });
        s.route("score/cancel_praise", false, r -> {
            Set<String> praised = PRAISES.computeIfAbsent(r.get("id", ""), k -> ConcurrentHashMap.newKeySet());
            praised.remove(r.userId);
            JsonObject o = StandInServer.ok();
            o.addProperty("praise_num", praised.size());
            return o;
        });
        s.route("score/comment", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            JsonArray comments = COMMENTS.computeIfAbsent(r.get("id", ""), k -> new JsonArray());
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", String.valueOf(comments.size() + 1));
            c.addProperty("comment", r.get("comment", ""));
            c.addProperty("nick_name", me == null ? "游客" : me.get("nick_name").getAsString());
            c.add("icon_url", me == null ? new JsonObject() : HomedRoutes.icon(s, me));
            c.addProperty("time", System.currentTimeMillis() / 1000);
            c.addProperty("comment_source", r.getInt("commentsource", 3));
            c.addProperty("quote_comment", r.get("commentid", ""));
            synchronized (comments) {
                comments.add(c);
            }
            return StandInServer.ok();
        });
        s.route("score/get_history_comment", false, r -> {
            JsonArray comments = COMMENTS.computeIfAbsent(r.get("id", ""), k -> new JsonArray());
            JsonArray list = new JsonArray();
            for (int i = comments.size() - 1; i >= 0; i--) {
                list.add(comments.get(i));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("list", list);
            return o;
        });
    }

    // ------------------------------------------------------------------ VOD, series, prices

    /**
     * The series: screens.series, each subject that names a series id (its programmes that series'
     * episodes), and each film, a series of its own (its series id is its id).
     */
    static JsonArray series(StandInServer s) {
        JsonArray all = screens(s).getAsJsonArray("series").deepCopy();
        for (JsonElement e : screens(s).getAsJsonArray("subjects")) {
            JsonObject subject = e.getAsJsonObject();
            if (subject.has("series_id")) {
                all.add(seriesOf(subject.get("series_id"), subject.get("name"), subject.getAsJsonArray("programs")));
            }
        }
        for (JsonElement e : screens(s).getAsJsonArray("programs")) {
            JsonObject film = e.getAsJsonObject();
            if (film.get("id").equals(film.get("series_id"))) {
                JsonArray itself = new JsonArray();
                itself.add(film);
                all.add(seriesOf(film.get("series_id"), film.get("name"), itself));
            }
        }
        return all;
    }

    /** A series of these programmes, numbered from 1. */
    private static JsonObject seriesOf(JsonElement id, JsonElement name, JsonArray programmes) {
        JsonArray videos = new JsonArray();
        for (JsonElement p : programmes) {
            JsonObject video = new JsonObject();
            video.add("video_id", p.getAsJsonObject().get("id"));
            video.add("video_name", p.getAsJsonObject().get("name"));
            video.addProperty("series_idx", String.valueOf(videos.size() + 1));
            videos.add(video);
        }
        JsonObject series = new JsonObject();
        series.add("series_id", id);
        series.add("series_name", name);
        series.add("videos", videos);
        return series;
    }

    static JsonObject programme(StandInServer s, String id) {
        for (JsonElement e : screens(s).getAsJsonArray("programs")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        for (JsonElement e : series(s)) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("videos")) {
                if (v.getAsJsonObject().get("video_id").getAsString().equals(id)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", id);
                    p.add("name", v.getAsJsonObject().get("video_name"));
                    p.add("series_id", e.getAsJsonObject().get("series_id"));
                    p.addProperty("duration", 2700);
                    return p;
                }
            }
        }
        return null;
    }

    private static void players(StandInServer s) {
        s.route("media/video/get_info", false, r -> {
            String id = r.get("videoid", "");
            JsonObject p = programme(s, id);
            if (p == null) {
                return StandInServer.error(9004, "no such video");
            }
            // a programme not bought: its details and unpaid mark, refused (no token, no stream)
            JsonObject o = isPaid(s, id) ? StandInServer.error(NOT_PURCHASED, "not purchased") : StandInServer.ok();
            o.addProperty("video_name", p.get("name").getAsString());
            o.add("series_id", p.get("series_id"));
            o.add("duration", p.get("duration"));
            o.addProperty("is_purchased", isPaid(s, id) ? 0 : 1);
            if (isPaid(s, id)) {
                return o;
            }
            o.addProperty("play_token", HomedRoutes.issue(s, r.userId));
            JsonArray urls = new JsonArray();
            urls.add(HomedRoutes.base(s) + "stream");
            o.add("demand_url", urls);
            JsonArray rates = new JsonArray();
            rates.add("hd");
            rates.add("sd");
            o.add("rate_list", rates);
            return o;
        });
        s.route("media/series/get_info", false, r -> {
            for (JsonElement e : series(s)) {
                JsonObject series = e.getAsJsonObject();
                if (series.get("series_id").getAsString().equals(r.get("seriesid", ""))) {
                    JsonObject o = StandInServer.ok();
                    o.add("series_name", series.get("series_name"));
                    o.add("video_list", series.get("videos"));
                    o.addProperty("total", series.getAsJsonArray("videos").size());
                    return o;
                }
            }
            return StandInServer.error(9004, "no such series");
        });
        s.route("feemanager/ordermanager/get_price_info", false, r -> {
            JsonObject o = StandInServer.ok();
            JsonArray list = new JsonArray();
            if (isPaid(s, r.get("programid", ""))) {
                JsonObject target = new JsonObject();
                target.addProperty("target_id", "8" + r.get("programid", ""));
                target.addProperty("target_name", "单片点播");
                target.addProperty("target_type", 2);
                list.add(target);
            }
            o.add("list", list);
            o.addProperty("total", list.size());
            return o;
        });
        s.route("system/get_server_time", true, r -> {
            JsonObject o = StandInServer.ok();
            o.addProperty("utc", System.currentTimeMillis() / 1000);
            return o;
        });
        s.route("homed/program/set_enter", false, r -> StandInServer.ok());
        s.route("homed/program/set_exit", false, r -> {
            JsonObject p = programme(s, r.get("id", ""));
            if (p != null) {
                JsonObject row = new JsonObject();
                row.add("id", p.get("id"));
                row.add("name", p.get("name"));
                row.addProperty("type", 2);
                row.addProperty("offtime", r.getInt("offtime", 0));
                row.add("duration", p.get("duration"));
                JsonArray mine = historyOf(s, r.userId);
                for (int i = mine.size() - 1; i >= 0; i--) {
                    if (mine.get(i).getAsJsonObject().get("id").equals(p.get("id"))) {
                        mine.remove(i);
                    }
                }
                mine.add(row);
            }
            return StandInServer.ok();
        });
    }

    // ------------------------------------------------------------------ programme guide, channels

    private static void guide(StandInServer s) {
        s.route("media/channel/get_info", false, r -> {
            for (JsonElement e : s.data.getAsJsonObject("mobile").getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                if (ch.get("chnl_id").getAsString().equals(r.get("chnlid", ""))) {
                    JsonObject o = StandInServer.ok();
                    o.add("chnl_name", ch.get("chnl_name"));
                    o.add("chnl_num", ch.get("chnl_num"));
                    o.add("desc", ch.get("desc"));
                    o.addProperty("label", ch.get("label").getAsString());
                    o.addProperty("play_token", HomedRoutes.issue(s, r.userId));
                    // the player reads the second live address (the first is the other protocol's)
                    JsonArray urls = new JsonArray();
                    urls.add(HomedRoutes.base(s) + "stream");
                    urls.add(HomedRoutes.base(s) + "stream");
                    o.add("livetv_url", urls);
                    // the player plays the first time-shift address; a push to the box sends the first three
                    JsonArray tstv = urls.deepCopy();
                    tstv.add(HomedRoutes.base(s) + "stream");
                    o.add("tstv_url", tstv);
                    o.add("poster_list", posters(s, "channel", ch.get("chnl_id").getAsString()));
                    o.addProperty("is_tstv", 1);
                    o.addProperty("support_playback", 1);
                    o.addProperty("is_purchased", 1);
                    o.addProperty("is_free", 1);
                    return o;
                }
            }
            return StandInServer.error(9004, "no such channel");
        });
        // a channel's play limits (live, time-shift, look-back by device and time), none unless listed
        s.route("media/channel/get_limit_info", false, r -> {
            JsonObject o = StandInServer.ok();
            JsonObject limits = screens(s).getAsJsonObject("limits");
            JsonElement mine = limits == null ? null : limits.get(r.get("chnlid", ""));
            o.add("limit_list", mine == null ? new JsonArray() : mine);
            return o;
        });
        // one-hour events through the asked window (a day by default), named in turn from "events"
        s.route("media/event/get_list", false, r -> {
            long now = System.currentTimeMillis() / 1000;
            long dayStart = now - now % 86400;
            long from = parseLong(r.get("starttime", ""), dayStart);
            long to = parseLong(r.get("endtime", ""), from + 86400);
            JsonArray names = screens(s).getAsJsonArray("events");
            String channel = r.get("chnlid", "");
            JsonArray list = new JsonArray();
            for (long t = from - from % 3600; t < to; t += 3600) {
                JsonObject ev = new JsonObject();
                ev.addProperty("event_id", channel + t);
                ev.addProperty("event_name", names.get((int) ((t / 3600) % names.size())).getAsString());
                ev.addProperty("start_time", t);
                ev.addProperty("end_time", t + 3600);
                // "-1" past (watched back), "0" on air, "1" to come; is_order 1 booked by the user, -1 not
                ev.addProperty("status", t + 3600 <= now ? "-1" : t <= now ? "0" : "1");
                ev.addProperty("is_order", isBooked(r.userId, channel + t) ? 1 : -1);
                list.add(ev);
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("event_list", list);
            return o;
        });
        s.route("media/event/get_info", false, r -> {
            long start = startOf(r.get("eventid", ""));
            if (start == 0) {
                return StandInServer.error(9004, "no such event");
            }
            JsonArray names = screens(s).getAsJsonArray("events");
            JsonObject o = StandInServer.ok();
            o.addProperty("event_name", names.get((int) ((start / 3600) % names.size())).getAsString());
            o.addProperty("series_id", "");
            o.addProperty("start_time", start);
            o.addProperty("end_time", start + 3600);
            o.addProperty("play_token", HomedRoutes.issue(s, r.userId));
            JsonArray urls = new JsonArray();
            urls.add(HomedRoutes.base(s) + "stream");
            o.add("demand_url", urls);
            return o;
        });
    }

    /** user id -> the events the user booked a reminder for. */
    private static final Map<String, JsonArray> BOOKINGS = new ConcurrentHashMap<>();

    static void bookings(StandInServer s) {
        s.route("media/event/set_order", false, r -> {
            JsonArray mine = BOOKINGS.computeIfAbsent(r.userId, u -> new JsonArray());
            String id = r.get("eventid", "");
            long start = parseLong(r.get("starttime", ""), startOf(id));
            String channel = r.get("chnlid", "");
            JsonArray names = screens(s).getAsJsonArray("events");
            JsonObject order = new JsonObject();
            order.addProperty("event_id", id);
            order.addProperty("chnl_id", channel);
            order.addProperty("chnl_name", channelName(s, channel));
            order.addProperty("event_name", names.get((int) ((start / 3600) % names.size())).getAsString());
            order.addProperty("start_time", start);
            order.addProperty("end_time", start + 3600);
            synchronized (mine) {
                mine.add(order);
            }
            return StandInServer.ok();
        });
        s.route("media/event/cancel_order", false, r -> {
            JsonArray mine = BOOKINGS.computeIfAbsent(r.userId, u -> new JsonArray());
            synchronized (mine) {
                for (int i = mine.size() - 1; i >= 0; i--) {
                    if (mine.get(i).getAsJsonObject().get("event_id").getAsString().equals(r.get("eventid", ""))) {
                        mine.remove(i);
                    }
                }
            }
            return StandInServer.ok();
        });
        // the user's bookings that start from starttime on, soonest first
        s.route("media/event/get_order_list", false, r -> {
            long from = parseLong(r.get("starttime", ""), 0);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : BOOKINGS.computeIfAbsent(r.userId, u -> new JsonArray())) {
                if (e.getAsJsonObject().get("start_time").getAsLong() >= from) {
                    found.add(e.getAsJsonObject());
                }
            }
            found.sort((a, b) -> Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong()));
            int size = r.getInt("pagenum", 20);
            JsonArray list = new JsonArray();
            for (int i = 0; i < found.size() && i < size; i++) {
                list.add(found.get(i));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", found.size());
            o.add("event_list", list);
            return o;
        });
    }

    static boolean isBooked(String userId, String eventId) {
        JsonArray mine = BOOKINGS.computeIfAbsent(userId, u -> new JsonArray());
        synchronized (mine) {
            for (JsonElement e : mine) {
                if (e.getAsJsonObject().get("event_id").getAsString().equals(eventId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String channelName(StandInServer s, String channel) {
        for (JsonElement e : s.data.getAsJsonObject("mobile").getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("chnl_id").getAsString().equals(channel)) {
                return e.getAsJsonObject().get("chnl_name").getAsString();
            }
        }
        return "";
    }

    /** An event's id is numeric, as the app parses it: its channel's id and its start time (ten digits). */
    static long startOf(String eventId) {
        return eventId.length() > 10 ? parseLong(eventId.substring(eventId.length() - 10), 0) : 0;
    }

    static long parseLong(String text, long otherwise) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ------------------------------------------------------------------ mine: history, favourites, account

    static JsonArray historyOf(StandInServer s, String userId) {
        return HISTORY.computeIfAbsent(userId == null ? "" : userId, u -> {
            JsonElement seed = screens(s).getAsJsonObject("history").get(u);
            return seed == null ? new JsonArray() : seed.getAsJsonArray().deepCopy();
        });
    }

    private static void mine(StandInServer s) {
        s.route("history/get_list", false, r -> {
            JsonArray mine = historyOf(s, r.userId);
            JsonArray list = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                list.add(mine.get(i));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("history_list", list);
            return o;
        });
        s.route("history/delete", false, r -> {
            JsonArray mine = historyOf(s, r.userId);
            for (String id : r.get("id", r.get("ids", "")).split("[|,]")) {
                for (int i = mine.size() - 1; i >= 0; i--) {
                    if (mine.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                        mine.remove(i);
                    }
                }
            }
            return StandInServer.ok();
        });
        s.route("favorite/get_list", false, r -> {
            Set<String> ids = MusicRoutes.favouritesOf(r.userId);
            List<String> types = Arrays.asList(r.get("type", "").split("\\|"));
            List<JsonObject> found = new ArrayList<>();
            for (String id : ids) {
                JsonObject p = programme(s, id);
                for (JsonElement e : s.data.getAsJsonObject("mobile").getAsJsonArray("channels")) {
                    if (p == null && e.getAsJsonObject().get("chnl_id").getAsString().equals(id)) {
                        p = channelItem(s, e.getAsJsonObject());
                    }
                }
                // only the asked types ("1" channels, "2|4|5|21" programmes)
                if (p != null && (!r.params.containsKey("type") || !p.has("type") || types.contains(p.get("type").getAsString()))) {
                    found.add(p);
                }
            }
            return page(s, found, r, "favorite_list");
        });
        s.route("account/user/modify_pwd", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            if (me == null) {
                return StandInServer.error(StandInServer.TOKEN_INVALID, "token invalid");
            }
            String current = me.has("pwd_md5") ? me.get("pwd_md5").getAsString() : HomedRoutes.md5(me.get("password").getAsString());
            if (!current.equalsIgnoreCase(r.get("oldpwd", ""))) {
                return StandInServer.error(WRONG_PASSWORD, "wrong password");
            }
            // kept as the MD5 the app sent, as a reset password is
            me.addProperty("pwd_md5", r.get("newpwd", ""));
            return StandInServer.ok();
        });
        s.route("feedback/submit", false, r -> {
            synchronized (FEEDBACK) {
                FEEDBACK.add(r.get("content", ""));
            }
            return StandInServer.ok();
        });
        s.route("account/logout", false, r -> StandInServer.ok());
        // a new account of its own new home, with the MD5 password the app sends
        s.route("account/user/register", true, r -> {
            String name = r.get("username", "");
            synchronized (s.data) {
                if (name.isEmpty() || HomedRoutes.findUser(s, "user_name", name) != null) {
                    return StandInServer.error(NAME_TAKEN, "name is taken");
                }
                JsonArray users = s.data.getAsJsonArray("users");
                JsonArray homes = s.data.getAsJsonArray("homes");
                int homeId = 0;
                for (JsonElement e : homes) {
                    homeId = Math.max(homeId, e.getAsJsonObject().get("home_id").getAsInt());
                }
                homeId++;
                JsonObject home = new JsonObject();
                home.addProperty("home_id", homeId);
                home.addProperty("home_name", "Home");
                home.add("devices", new JsonArray());
                homes.add(home);
                JsonObject user = users.get(0).getAsJsonObject().deepCopy();
                user.addProperty("user_id", String.valueOf(50000 + users.size() + 100));
                user.addProperty("user_name", name);
                user.addProperty("nick_name", name);
                user.remove("password");
                user.addProperty("pwd_md5", r.get("pwd", ""));
                user.addProperty("telephone", "");
                user.addProperty("email", "");
                user.addProperty("home_id", homeId);
                user.addProperty("device_id", 100000 + users.size() + 100);
                user.addProperty("is_super_user", 1);
                user.addProperty("birthday", r.get("birthday", "1970-1-1"));
                user.add("worktime_list", new JsonArray());
                users.add(user);
                JsonObject o = StandInServer.ok();
                o.add("user_id", user.get("user_id"));
                return o;
            }
        });
    }
}
