// Stand-in for the operator's live-show server: the "live/" paths of the app's LiveApiClient (users and
// anchor applications, rooms, start and end of a broadcast, replays, play authority, danmu, gag list,
// blacklist, room managers, reports), the image uploads under "httpdocsup/ius/" (served back under
// "httpdocs/ius/"), the rooms' posters, the live-show column of "homed/program/get_list", and the room
// frames of the push channel: "f00|" enter/leave (32002), "f01|" danmu lines (32001) and danmu hiding
// (32003). It answers from data.json's "live" (profiles, rooms, past events and their danmu) and the
// "users", and keeps what changes (room state, members, lines, moderation, applications) while it runs.
// Room pushes go out as 30001 status, 30002 viewers, 30003/30004 manager set/taken back, 30005/30006
// gag or kick/undone, 30007 danmu, 30008 the answer to entering a room.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

final class LiveRoutes {
    static final String GAG = "10101";
    static final String KICK = "10102";
    /** Answers of the live server the app tells apart. */
    static final int NO_SUCH_ROOM = 9301;
    static final int NOT_ALLOWED = 9302;
    static final int KICKED = 9305;
    static final int MANAGER_LIMIT = 9306;
    static final int AUTH_FAILED = 9310;
    static final int ROOM_BANNED = 9243;
    static final int MAX_MANAGERS = 5;
    /** A line shows in a room's recent danmu this long (seconds). */
    static final long RECENT_SECONDS = 600;

    private final StandInServer s;
    private final JsonObject live;
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final List<JsonObject> eventLines = new CopyOnWriteArrayList<>();
    /** room id -> the lines said live, oldest first. */
    private final Map<String, List<JsonObject>> roomLines = new ConcurrentHashMap<>();
    /** room id -> the users in the room. */
    private final Map<String, Set<String>> members = new ConcurrentHashMap<>();
    /** room id -> user id -> blacklist id -> end (epoch seconds). */
    private final Map<String, Map<String, Map<String, Long>>> blacklists = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> managers = new ConcurrentHashMap<>();
    /** "room:user" of the users who hid a room's danmu. */
    private final Set<String> danmuHidden = ConcurrentHashMap.newKeySet();
    /** auth_random_sn -> "user:programid". */
    private final Map<String, String> authorities = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "live-ingest");
        t.setDaemon(true);
        return t;
    });

    private LiveRoutes(StandInServer s) {
        this.s = s;
        this.live = s.data.getAsJsonObject("live");
        for (JsonElement e : live.getAsJsonArray("profiles")) {
            profiles.put(e.getAsJsonObject().get("user_id").getAsString(), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : live.getAsJsonArray("rooms")) {
            rooms.put(e.getAsJsonObject().get("room_id").getAsString(), e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : live.getAsJsonArray("events")) {
            events.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : live.getAsJsonArray("danmu")) {
            eventLines.add(e.getAsJsonObject());
        }
    }

    static void register(StandInServer s) {
        try {
            new LiveRoutes(s).routes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() throws IOException {
        s.route("live/user/login", true, r -> {
            JsonElement userId = live.getAsJsonObject("demo_accounts").get(r.get("account", ""));
            if (userId == null) {
                return StandInServer.error(HomedRoutes.WRONG_PASSWORD, "no such account");
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("access_token", HomedRoutes.issue(s, userId.getAsString()));
            o.addProperty("user_id", userId.getAsString());
            return o;
        });
        s.route("live/user/get_info", false, r -> {
            String userId = r.getInt("type", 0) == 0 ? r.userId : r.get("userid", "");
            JsonObject user = HomedRoutes.findUser(s, "user_id", userId);
            if (user == null) {
                return StandInServer.error(9004, "no such user");
            }
            JsonObject o = StandInServer.ok();
            for (String key : new String[]{"user_name", "nick_name", "gender"}) {
                o.add(key, user.get(key));
            }
            o.add("icon_url", icon(user));
            JsonObject profile = profile(userId);
            o.add("role", profile.get("role"));
            o.add("signature", profile.get("signature"));
            JsonObject info = new JsonObject();
            info.add("room_id", profile.get("room_id"));
            info.add("apply_status", profile.get("apply_status"));
            info.add("rejection", profile.get("rejection"));
            JsonObject room = rooms.get(profile.get("room_id").getAsString());
            if (room != null) {
                info.add("sub_type", room.get("sub_type"));
                info.add("room_name", room.get("room_name"));
                info.add("limit_num", room.get("limit_num"));
            }
            o.add("room_info", info);
            return o;
        });
        s.route("live/user/apply_anchor", false, r -> {
            String[] photos = r.get("idphoto", "").split(",");
            if (r.get("name", "").isEmpty() || r.get("idnumber", "").isEmpty() || photos.length != 3) {
                return StandInServer.error(NOT_ALLOWED, "incomplete application");
            }
            for (String photo : photos) {
                if (photo.isEmpty() || photo.equals("null")) {
                    return StandInServer.error(NOT_ALLOWED, "incomplete application");
                }
            }
            JsonObject profile = profile(r.userId);
            if (profile.get("role").getAsInt() == 1006 || profile.get("role").getAsInt() == 1008) {
                return StandInServer.error(NOT_ALLOWED, "already an anchor");
            }
            profile.addProperty("apply_status", 50150);
            profile.addProperty("name", r.get("name", ""));
            profile.addProperty("idnumber", r.get("idnumber", ""));
            profile.addProperty("idphoto", r.get("idphoto", ""));
            profile.addProperty("limit_num", r.getInt("limitnum", 0));
            profile.addProperty("business_type", r.getInt("businesstype", 0));
            return StandInServer.ok();
        });
        s.route("live/user/send_request", false, r -> {
            if (r.getInt("action", 0) != 3) {
                return StandInServer.error(NOT_ALLOWED, "unknown action");
            }
            JsonObject report = new JsonParser().parse(r.get("content", "{}")).getAsJsonObject();
            if (!report.has("userid") || !report.has("desc")) {
                return StandInServer.error(NOT_ALLOWED, "incomplete report");
            }
            report.addProperty("reporter", r.userId);
            reports.add(report);
            return StandInServer.ok();
        });

        s.route("live/room/get_info", false, r -> {
            JsonObject room = rooms.get(r.get("roomid", ""));
            if (room == null) {
                return StandInServer.error(NO_SUCH_ROOM, "no such room");
            }
            JsonObject o = StandInServer.ok();
            for (String key : new String[]{"room_name", "title", "sub_type", "status", "limit_num", "view_num", "praise_num"}) {
                o.add(key, room.get(key));
            }
            o.addProperty("user_id", Long.parseLong(room.get("user_id").getAsString()));
            o.addProperty("online_num", String.valueOf(members(room).size()));
            o.addProperty("playtoken", token());
            JsonArray urls = new JsonArray();
            urls.add(HomedRoutes.base(s) + "stream?programid=" + r.get("roomid", ""));
            o.add("live_url", urls);
            o.add("poster_list", poster(room));
            return o;
        });
        s.route("live/room/get_user_list", false, r -> {
            JsonObject room = rooms.get(r.get("roomid", ""));
            if (room == null) {
                return StandInServer.error(NO_SUCH_ROOM, "no such room");
            }
            List<String> ids = new ArrayList<>(members(room));
            ids.remove(room.get("user_id").getAsString());
            JsonArray list = new JsonArray();
            for (String id : page(ids, r.getInt("pageidx", 1), r.getInt("pagenum", 20))) {
                list.add(roomUser(id, 0));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", ids.size());
            o.add("user_list", list);
            return o;
        });
        s.route("live/room/report_play", false, r -> {
            JsonObject room = rooms.get(r.get("roomid", ""));
            if (room == null) {
                return StandInServer.error(NO_SUCH_ROOM, "no such room");
            }
            room.addProperty("view_num", room.get("view_num").getAsInt() + 1);
            return StandInServer.ok();
        });
        s.route("live/room/modify", false, r -> {
            JsonObject room = ownRoom(r);
            if (room == null) {
                return StandInServer.error(NOT_ALLOWED, "not your room");
            }
            for (String[] key : new String[][]{{"title", "title"}, {"subtype", "sub_type"}, {"posterurl", "poster_url"}}) {
                if (r.params.containsKey(key[0])) {
                    room.addProperty(key[1], r.get(key[0], ""));
                }
            }
            return StandInServer.ok();
        });
        s.route("live/room/start_live", false, r -> {
            JsonObject room = ownRoom(r);
            if (room == null) {
                return StandInServer.error(NOT_ALLOWED, "not your room");
            }
            if (room.has("banned") && room.get("banned").getAsBoolean()) {
                return StandInServer.error(ROOM_BANNED, "room banned");
            }
            String roomId = room.get("room_id").getAsString();
            room.addProperty("status", 1);
            room.addProperty("live_start", now());
            JsonObject o = StandInServer.ok();
            o.addProperty("address", "rtmp://127.0.0.1:" + s.getListeningPort() + "/live/" + roomId + "?token=" + token());
            // the ingest sees the anchor's stream a moment later and tells the room it is live
            later.schedule(() -> pushStatus(room), 2, TimeUnit.SECONDS);
            return o;
        });
        s.route("live/room/exit_live", false, r -> {
            JsonObject room = ownRoom(r);
            if (room == null) {
                return StandInServer.error(NOT_ALLOWED, "not your room");
            }
            if (room.get("status").getAsInt() == 1 && r.getInt("saveflag", 1) == 0) {
                JsonObject event = new JsonObject();
                event.addProperty("event_id", nextEventId());
                event.add("room_id", room.get("room_id"));
                event.add("event_name", room.get("title"));
                event.add("start_time", room.get("live_start"));
                event.addProperty("end_time", now());
                event.addProperty("times", 0);
                events.add(event);
            }
            room.addProperty("status", 0);
            pushStatus(room);
            return StandInServer.ok();
        });

        s.route("live/event/get_list", false, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject event : events) {
                if (event.get("room_id").getAsString().equals(r.get("roomid", ""))) {
                    list.add(event);
                }
            }
            list.sort(Comparator.comparingLong((JsonObject e) -> e.get("start_time").getAsLong()).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject event : page(list, r.getInt("pageidx", 1), r.getInt("pagenum", 10))) {
                answer.add(event(event));
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("event_list", answer);
            return o;
        });
        s.route("live/event/get_info", false, r -> {
            JsonObject event = findEvent(r.get("eventid", ""));
            if (event == null) {
                return StandInServer.error(NO_SUCH_ROOM, "no such event");
            }
            JsonObject o = event(event);
            o.addProperty("ret", 0);
            return o;
        });

        s.route("live/play/get_authority_info", false, r -> {
            String id = r.get("programid", "");
            boolean known = "live".equals(r.get("playtype", "")) ? rooms.containsKey(id) : findEvent(id) != null;
            if (!known) {
                return StandInServer.error(AUTH_FAILED, "no such programme");
            }
            String sn = token();
            authorities.put(sn, r.userId + ":" + id);
            JsonObject o = StandInServer.ok();
            o.addProperty("auth_random_sn", sn);
            o.addProperty("play_token", token());
            return o;
        });
        s.route("live/play/authority_verify", false, r -> {
            String sn = r.get("authrandomsn", "");
            if (!(r.userId + ":" + r.get("programid", "")).equals(authorities.remove(sn))) {
                return StandInServer.error(AUTH_FAILED, "authority not verified");
            }
            return StandInServer.ok();
        });

        s.route("live/danmu/get_list", false, r -> {
            JsonArray list = new JsonArray();
            if (!r.get("eventid", "").isEmpty()) {
                long from = Long.parseLong(r.get("starttime", "0"));
                long to = Long.parseLong(r.get("endtime", "0"));
                for (JsonObject line : eventLines) {
                    long offset = line.get("offset").getAsLong();
                    if (line.get("event_id").getAsString().equals(r.get("eventid", "")) && offset >= from && offset < to) {
                        list.add(line(line.get("user_id").getAsString(), line.get("content").getAsString(), offset));
                    }
                }
            } else {
                for (JsonObject line : roomLines.getOrDefault(r.get("roomid", ""), new ArrayList<>())) {
                    if (line.get("time").getAsLong() > now() - RECENT_SECONDS) {
                        list.add(line);
                    }
                }
            }
            JsonObject o = StandInServer.ok();
            o.add("msglist", list);
            return o;
        });

        s.route("live/blacklist/get_user_info", false, r -> {
            String roomId = r.get("roomid", "");
            String userId = r.get("userid", "");
            JsonObject o = StandInServer.ok();
            o.addProperty("is_manager", managers(roomId).contains(userId) ? 1 : 0);
            JsonArray list = new JsonArray();
            for (String type : standing(roomId, userId).keySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("blacklist_id", type);
                list.add(item);
            }
            o.add("black_list", list);
            return o;
        });
        s.route("live/blacklist/get_list", false, r -> {
            String roomId = r.get("roomid", "");
            String type = r.get("blacklistid", "");
            List<String> ids = new ArrayList<>();
            for (String userId : blacklist(roomId).keySet()) {
                if (standing(roomId, userId).containsKey(type)) {
                    ids.add(userId);
                }
            }
            JsonArray list = new JsonArray();
            for (String userId : page(ids, r.getInt("pageidx", 1), r.getInt("pagenum", 20))) {
                JsonObject user = HomedRoutes.findUser(s, "user_id", userId);
                JsonObject item = new JsonObject();
                item.addProperty("user_id", Long.parseLong(userId));
                item.add("nick_name", user == null ? null : user.get("nick_name"));
                item.add("icon_url", user == null ? new JsonObject() : icon(user));
                item.addProperty("expirationtime", standing(roomId, userId).get(type));
                list.add(item);
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", ids.size());
            o.add("user_list", list);
            return o;
        });
        s.route("live/blacklist/add", false, r -> {
            String roomId = r.get("roomid", "");
            String userId = r.get("userid", "");
            String type = r.get("blacklistid", "");
            if (!canModerate(roomId, r.userId) || !(GAG.equals(type) || KICK.equals(type))
                    || managers(roomId).contains(userId) || isOwner(roomId, userId)) {
                return StandInServer.error(NOT_ALLOWED, "not allowed");
            }
            long days = Math.max(1, r.getInt("days", 1));
            blacklist(roomId).computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(type, now() + days * 86400);
            if (KICK.equals(type)) {
                members.getOrDefault(roomId, ConcurrentHashMap.newKeySet()).remove(userId);
            }
            if (r.getInt("notify", 0) == 1) {
                s.push(userId, 30005, blacklistChange(roomId, userId, type, 30005).toString());
            }
            return StandInServer.ok();
        });
        s.route("live/blacklist/remove", false, r -> {
            String roomId = r.get("roomid", "");
            String userId = r.get("userid", "");
            String type = r.get("blacklistid", "");
            if (!canModerate(roomId, r.userId)) {
                return StandInServer.error(NOT_ALLOWED, "not allowed");
            }
            if (standing(roomId, userId).remove(type) == null) {
                return StandInServer.error(NOT_ALLOWED, "not on the list");
            }
            s.push(userId, 30006, blacklistChange(roomId, userId, type, 30006).toString());
            return StandInServer.ok();
        });
        s.route("live/manager/get_list", false, r -> {
            String roomId = r.get("roomid", "");
            JsonArray list = new JsonArray();
            for (String userId : managers(roomId)) {
                JsonObject user = HomedRoutes.findUser(s, "user_id", userId);
                JsonObject item = new JsonObject();
                item.addProperty("managerId", userId);
                item.add("nickname", user == null ? null : user.get("nick_name"));
                item.add("iconUrl", user == null ? null : icon(user).get("icon_140"));
                list.add(item);
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("manager_list", list);
            return o;
        });
        s.route("live/manager/set", false, r -> {
            String roomId = r.get("roomid", "");
            String userId = r.get("userid", "");
            if (!isOwner(roomId, r.userId) || isOwner(roomId, userId)) {
                return StandInServer.error(NOT_ALLOWED, "not allowed");
            }
            Set<String> list = managers(roomId);
            boolean take = r.getInt("flag", 0) == 1;
            if (!take && !list.contains(userId) && list.size() >= MAX_MANAGERS) {
                return StandInServer.error(MANAGER_LIMIT, "the admin list are beyond the limit!");
            }
            if (take ? !list.remove(userId) : !list.add(userId)) {
                return StandInServer.error(NOT_ALLOWED, take ? "not a manager" : "already a manager");
            }
            JsonObject change = new JsonObject();
            change.addProperty("userid", userId);
            change.addProperty("roomid", roomId);
            change.addProperty("message_type", take ? 30004 : 30003);
            s.push(userId, take ? 30004 : 30003, change.toString());
            return StandInServer.ok();
        });

        uploads();
        for (JsonObject room : rooms.values()) {
            byte[] poster = png((int) (room.get("room_id").getAsLong() & 0xFFFFFF));
            s.route(room.get("poster").getAsString().substring(1), true, r -> NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK, "image/png", new ByteArrayInputStream(poster), poster.length));
        }
        // type 2 (the live part's phone check): ret 0 unless another account holds the number
        s.route("account/user/phone_is_uniqueness", false, r -> {
            JsonObject holder = HomedRoutes.findUser(s, "telephone", r.get("phone", ""));
            boolean free = holder == null || ("2".equals(r.get("type", ""))
                    && holder.get("user_id").getAsString().equals(r.userId));
            return free ? StandInServer.ok() : StandInServer.error(NOT_ALLOWED, "the phone is bound to another account");
        });
        liveColumn();
        s.onFrame(this::frame);
    }

    /** PUT httpdocsup/ius/<name> stores an image, answering its URL; GET httpdocs/ius/<name> gives it back. */
    private void uploads() {
        s.route("httpdocsup/ius/", true, r -> {
            String file = r.files.get("content");
            if (file == null) {
                return StandInServer.error(400, "no image");
            }
            String name = r.path.substring("httpdocsup/".length());
            uploads.put(name, Files.readAllBytes(Paths.get(file)));
            JsonObject o = StandInServer.ok();
            o.addProperty("url", HomedRoutes.base(s) + "httpdocs/" + name);
            return o;
        });
        s.route("httpdocs/ius/", true, r -> {
            byte[] image = uploads.get(r.path.substring("httpdocs/".length()));
            return image == null
                    ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no image")
                    : NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/jpeg", new ByteArrayInputStream(image), image.length);
        });
    }

    /**
     * The live-show column (the type data.json's "live" names) and its categories list the rooms as
     * programmes of type 22; for other labels the parts that know them answer.
     */
    private void liveColumn() {
        int column = live.get("column_id").getAsInt();
        s.route("homed/program/get_list", false, r -> {
            int label = r.getInt("label", 0);
            boolean category = false;
            for (JsonElement e : HomedRoutes.children(s, column)) {
                category |= e.getAsJsonObject().get("id").getAsInt() == label;
            }
            if (label != column && !category) {
                return list(new JsonArray(), 0);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject room : rooms.values()) {
                if (!category || room.get("sub_type").getAsString().equals(String.valueOf(label))) {
                    found.add(room);
                }
            }
            String sort = r.get("sortby", "1");
            Comparator<JsonObject> order = "3".equals(sort) ? Comparator.comparingInt(o -> o.get("praise_num").getAsInt())
                    : "4".equals(sort) ? Comparator.comparingLong(o -> o.has("live_start") ? o.get("live_start").getAsLong() : 0)
                    : Comparator.comparingInt(o -> o.get("view_num").getAsInt() + members(o).size());
            found.sort(order.reversed().thenComparing(o -> o.get("room_id").getAsString()));
            JsonArray items = new JsonArray();
            for (JsonObject room : page(found, r.getInt("pageidx", 1), r.getInt("pagenum", 20))) {
                JsonObject item = new JsonObject();
                item.add("id", room.get("room_id"));
                item.add("name", room.get("title"));
                item.add("abstract", room.get("room_name"));
                item.addProperty("type", 22);
                item.add("status", room.get("status"));
                item.add("creater_id", room.get("user_id"));
                item.addProperty("online_num", members(room).size());
                item.add("times", room.get("view_num"));
                item.add("poster_list", poster(room));
                items.add(item);
            }
            return list(items, found.size());
        });
    }

    private static JsonObject list(JsonArray items, int total) {
        JsonObject o = StandInServer.ok();
        o.addProperty("total", total);
        o.add("list", items);
        return o;
    }

    // ------------------------------------------------------------------ push frames

    private void frame(String userId, String prefix, JsonObject body) {
        int action = body.has("actiontype") ? body.get("actiontype").getAsInt() : 0;
        if ("f00".equals(prefix) && action == 32002) {
            enterOrLeave(userId, body.get("roomid").getAsString(), body.get("operation").getAsInt());
        } else if ("f01".equals(prefix) && action == 32001) {
            say(userId, body.get("chnlid").getAsString(), body.get("content").getAsString());
        } else if ("f01".equals(prefix) && action == 32003) {
            String key = body.get("chnlid").getAsString() + ":" + userId;
            if (body.get("ishide").getAsInt() == 1) {
                danmuHidden.add(key);
            } else {
                danmuHidden.remove(key);
            }
        }
    }

    private void enterOrLeave(String userId, String roomId, int operation) {
        JsonObject room = rooms.get(roomId);
        JsonObject answer = new JsonObject();
        answer.addProperty("roomid", roomId);
        answer.addProperty("message_type", 30008);
        if (operation == 0) {
            if (room == null || standing(roomId, userId).containsKey(KICK)) {
                answer.addProperty("ret", room == null ? NO_SUCH_ROOM : KICKED);
                s.push(userId, 30008, answer.toString());
                return;
            }
            answer.addProperty("ret", 0);
            s.push(userId, 30008, answer.toString());
            if (members(room).add(userId)) {
                pushUsers(room, userId, 0);
            }
        } else if (room != null && members(room).remove(userId)) {
            pushUsers(room, userId, 1);
        }
    }

    private void say(String userId, String roomId, String content) {
        JsonObject room = rooms.get(roomId);
        if (room == null || standing(roomId, userId).containsKey(GAG) || standing(roomId, userId).containsKey(KICK)) {
            return;
        }
        JsonObject line = line(userId, content, now());
        roomLines.computeIfAbsent(roomId, k -> new CopyOnWriteArrayList<>()).add(line);
        JsonObject push = new JsonObject();
        push.addProperty("message_type", 30007);
        push.addProperty("chnlid", roomId);
        push.addProperty("total", 1);
        push.add("msglist", line);
        for (String member : audience(room)) {
            if (!danmuHidden.contains(roomId + ":" + member)) {
                s.push(member, 30007, push.toString());
            }
        }
    }

    private void pushUsers(JsonObject room, String userId, int operation) {
        Set<String> in = members(room);
        JsonObject push = new JsonObject();
        push.addProperty("message_type", 30002);
        push.addProperty("total", in.size());
        JsonArray list = new JsonArray();
        list.add(roomUser(userId, operation));
        push.add("user_list", list);
        for (String member : audience(room)) {
            s.push(member, 30002, push.toString());
        }
    }

    private void pushStatus(JsonObject room) {
        JsonObject push = new JsonObject();
        push.addProperty("message_type", 30001);
        push.add("roomid", room.get("room_id"));
        push.add("status", room.get("status"));
        push.addProperty("ret", 0);
        for (String member : audience(room)) {
            s.push(member, 30001, push.toString());
        }
    }

    /** The room's members and its anchor. */
    private Set<String> audience(JsonObject room) {
        Set<String> all = ConcurrentHashMap.newKeySet();
        all.addAll(members(room));
        all.add(room.get("user_id").getAsString());
        return all;
    }

    // ------------------------------------------------------------------ helpers

    private Set<String> members(JsonObject room) {
        return members.computeIfAbsent(room.get("room_id").getAsString(), k -> ConcurrentHashMap.newKeySet());
    }

    private Set<String> managers(String roomId) {
        return managers.computeIfAbsent(roomId, k -> ConcurrentHashMap.newKeySet());
    }

    private Map<String, Map<String, Long>> blacklist(String roomId) {
        return blacklists.computeIfAbsent(roomId, k -> new ConcurrentHashMap<>());
    }

    /** The measures in force on a user in a room (expired ones are dropped). */
    private Map<String, Long> standing(String roomId, String userId) {
        Map<String, Long> measures = blacklist(roomId).computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
        measures.values().removeIf(end -> end <= now());
        return measures;
    }

    private boolean isOwner(String roomId, String userId) {
        JsonObject room = rooms.get(roomId);
        return room != null && room.get("user_id").getAsString().equals(userId);
    }

    private boolean canModerate(String roomId, String userId) {
        return isOwner(roomId, userId) || managers(roomId).contains(userId);
    }

    private JsonObject ownRoom(StandInServer.Request r) {
        JsonObject room = rooms.get(r.get("roomid", ""));
        return room != null && room.get("user_id").getAsString().equals(r.userId) ? room : null;
    }

    private JsonObject profile(String userId) {
        return profiles.computeIfAbsent(userId, id -> {
            JsonObject p = new JsonObject();
            p.addProperty("user_id", id);
            p.addProperty("role", 1001);
            p.addProperty("apply_status", 0);
            p.addProperty("room_id", 0);
            p.addProperty("signature", "");
            return p;
        });
    }

    private JsonObject findEvent(String eventId) {
        for (JsonObject event : events) {
            if (event.get("event_id").getAsString().equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    private long nextEventId() {
        long id = 7000;
        for (JsonObject event : events) {
            id = Math.max(id, event.get("event_id").getAsLong());
        }
        return id + 1;
    }

    private JsonObject event(JsonObject event) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"event_id", "event_name", "start_time", "end_time", "times"}) {
            item.add(key, event.get(key));
        }
        JsonArray urls = new JsonArray();
        urls.add(HomedRoutes.base(s) + "stream");
        item.add("demand_url", urls);
        item.add("poster_list", poster(rooms.get(event.get("room_id").getAsString())));
        return item;
    }

    private JsonObject roomUser(String userId, int operation) {
        JsonObject user = HomedRoutes.findUser(s, "user_id", userId);
        JsonObject item = new JsonObject();
        item.addProperty("user_id", Long.parseLong(userId));
        item.add("nick_name", user == null ? null : user.get("nick_name"));
        item.add("icon_url", user == null ? null : icon(user).get("icon_140"));
        item.addProperty("operation", operation);
        return item;
    }

    private JsonObject line(String userId, String content, long time) {
        JsonObject user = HomedRoutes.findUser(s, "user_id", userId);
        JsonObject line = new JsonObject();
        line.add("nick_name", user == null ? null : user.get("nick_name"));
        line.addProperty("content", content);
        line.addProperty("time", time);
        line.addProperty("user_id", Long.parseLong(userId));
        return line;
    }

    private static JsonObject blacklistChange(String roomId, String userId, String type, int code) {
        JsonObject change = new JsonObject();
        change.addProperty("blacklistid", type);
        change.addProperty("userid", Long.parseLong(userId));
        change.addProperty("programid", roomId);
        change.addProperty("message_type", code);
        return change;
    }

    /** The room's 640x338 poster: an uploaded one, else data.json's. */
    private JsonObject poster(JsonObject room) {
        JsonObject posters = new JsonObject();
        String url = room.has("poster_url") ? room.get("poster_url").getAsString()
                : HomedRoutes.base(s) + room.get("poster").getAsString().substring(1);
        posters.addProperty("640x338", url);
        JsonObject list = new JsonObject();
        list.add("list", posters);
        return list;
    }

    private JsonObject icon(JsonObject user) {
        JsonObject icon = new JsonObject();
        icon.addProperty("icon_140", HomedRoutes.base(s) + user.get("icon").getAsString().substring(1));
        return icon;
    }

    /** A 64x36 poster of one colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static <T> List<T> page(List<T> all, int pageIdx, int pageNum) {
        int from = Math.max(0, (pageIdx - 1) * pageNum);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageNum)));
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
