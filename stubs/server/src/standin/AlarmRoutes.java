// Stand-in for the alarm-camera server (the alarm part's AlarmConstants.baseUrl, here "snow/" on the
// stand-in's host) and the content server's paths the alarm screens call (monitor/channel/get_info,
// homed/program/get_list, news/get_info): logins of managers and residents, alarm types, areas,
// cameras, the news columns and items, raising alarms, and the managers'
// alarm board, where handling an alarm (claim, report, submit, relieve, edit) changes it while the
// server runs. Answers from data.json's "alarm" key and from the requests, in the alarm server's
// envelope {code, msg, data}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AlarmRoutes {
    private static final String ROOT = "snow/";
    /** The alarm an action names was handled by another manager already. */
    private static final String TREATED = "treated";

    private AlarmRoutes() {
    }

    static void register(StandInServer s) {
        JsonObject data = s.data.getAsJsonObject("alarm");
        List<JsonObject> alarms = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            alarms.add(e.getAsJsonObject().deepCopy());
        }
        Map<String, String> smsCodes = new ConcurrentHashMap<>();
        Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

        // ---- logins
        s.route(ROOT + "auth/login/manager", true, r -> {
            JsonObject manager = find(data.getAsJsonArray("managers"), "username", r.get("username", ""));
            if (manager == null || !HomedRoutes.md5(manager.get("password").getAsString()).equals(r.get("password", ""))) {
                return fail(1, "用户名或密码错误");
            }
            JsonObject session = new JsonObject();
            session.addProperty("token", token(sessions, manager));
            session.add("name", manager.get("name"));
            return ok(session);
        });
        s.route(ROOT + "auth/login/sms/user/", true, r -> {
            String phone = last(r.path);
            if (find(data.getAsJsonArray("residents"), "phone", phone) == null) {
                return fail(1, "手机号未登记");
            }
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            smsCodes.put(phone, code);
            return ok(code);
        });
        s.route(ROOT + "auth/login/user", true, r -> {
            String phone = r.get("tel", "");
            JsonObject resident = find(data.getAsJsonArray("residents"), "phone", phone);
            String code = smsCodes.get(phone);
            if (resident == null || code == null || !code.equals(r.get("smsCode", ""))) {
                return fail(1, "验证码错误");
            }
            smsCodes.remove(phone);
            JsonObject session = new JsonObject();
            session.addProperty("token", token(sessions, resident));
            session.add("accountId", resident.get("accountId"));
            session.add("device", resident.get("device"));
            return ok(session);
        });
        s.route(ROOT + "auth/loginInfo", true, r -> {
            JsonObject resident = sessions.get(r.get("token", ""));
            if (resident == null || !resident.has("profile")) {
                return fail(401, "未登录");
            }
            JsonObject info = resident.getAsJsonObject("profile").deepCopy();
            info.add("accountId", resident.get("accountId"));
            return ok(info);
        });

        // ---- what the screens show
        s.route(ROOT + "alarm/alarmTypes", true, r -> ok(data.getAsJsonArray("types")));
        s.route(ROOT + "area/", true, r -> {
            String areaId = areaOf(data, last(r.path));
            JsonObject area = find(data.getAsJsonArray("areas"), "id", areaId);
            if (area == null) {
                return fail(1, "no such area");
            }
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (; area != null; area = find(data.getAsJsonArray("areas"), "id", area.get("parent").getAsString())) {
                ids.add(0, area.get("id").getAsString());
                names.add(0, area.get("name").getAsString());
            }
            JsonObject chain = new JsonObject();
            chain.addProperty("parentIds", String.join(".", ids));
            chain.addProperty("parentNames", String.join(".", names));
            return ok(chain);
        });
        s.route(ROOT + "monitor/", true, r -> {
            String[] parts = r.path.substring((ROOT + "monitor/").length()).split("/");
            if (parts.length == 1 && "common".equals(parts[0])) {
                JsonArray common = page(monitors(data, "-1"), r.getInt("currentPage", 1), r.getInt("pageSize", 20));
                JsonObject wrap = new JsonObject();
                wrap.add("data", common);
                return ok(wrap);
            }
            if (parts.length != 2 || !"all".equals(parts[1])) {
                return fail(404, "no such path");
            }
            return ok(monitors(data, areaOf(data, parts[0])));
        });
        s.route(ROOT + "content/", true, r -> {
            if (findResident(data, last(r.path)) == null) {
                return fail(1, "no such account");
            }
            return ok(HomedRoutes.base(s) + ROOT + "news/types");
        });
        s.route(ROOT + "news/types", true, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("ret", 0);
            // the news column (a type of data.json's "types") with its children
            o.add("type_list", HomedRoutes.typeList(s, data.get("newsColumn").getAsInt()));
            return o;
        });
        s.route("monitor/channel/get_info", false, r -> {
            String id = r.get("chnlid", "");
            JsonObject monitor = null;
            for (JsonElement e : data.getAsJsonArray("monitors")) {
                if (e.getAsJsonObject().get("channelId").getAsString().equals(id)) {
                    monitor = e.getAsJsonObject();
                }
            }
            if (monitor == null) {
                return StandInServer.error(9401, "no such channel");
            }
            JsonObject o = StandInServer.ok();
            o.add("chnl_name", monitor.get("channelName"));
            JsonArray urls = new JsonArray();
            urls.add(HomedRoutes.base(s) + "stream");
            o.add("demand_url", urls);
            o.addProperty("play_token", "pt-" + id);
            JsonArray rates = new JsonArray();
            rates.add("sd");
            rates.add("hd");
            o.add("rate_list", rates);
            o.addProperty("poster_url", HomedRoutes.base(s) + "poster/monitor/" + id + ".jpg");
            return o;
        });

        // The alarm screens' news programmes (content server paths; the label is a news column's id or
        // its name, or the columns' parent for all of them) and a news item's text.
        s.route("homed/program/get_list", false, r -> {
            String label = r.get("label", "");
            JsonArray programs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("news")) {
                JsonObject item = e.getAsJsonObject();
                int column = item.get("label").getAsInt();
                if (String.valueOf(column).equals(label) || label.equals(ScreensRoutes.nameOf(s, column))
                        || String.valueOf(ScreensRoutes.parentOf(s, column)).equals(label)) {
                    JsonObject program = item.deepCopy();
                    program.remove("label");
                    program.remove("title");
                    program.addProperty("series_id", "");
                    JsonObject posters = new JsonObject();
                    posters.addProperty("dir", HomedRoutes.base(s) + "poster/news/");
                    JsonObject sizes = new JsonObject();
                    sizes.addProperty("246x138", program.get("id").getAsString() + ".jpg");
                    posters.add("list", sizes);
                    program.add("poster_list", posters);
                    programs.add(program);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", programs.size());
            o.add("list", page(programs, r.getInt("pageidx", 1), r.getInt("pagenum", 20)));
            return o;
        });
        s.route("news/get_info", false, r -> {
            JsonObject item = find(data.getAsJsonArray("news"), "id", r.get("newsid", ""));
            if (item == null) {
                return StandInServer.error(9404, "no such news");
            }
            JsonObject info = new JsonObject();
            info.add("title", item.get("title"));
            info.add("release_time", item.get("release_time"));
            JsonObject o = StandInServer.ok();
            o.add("info", info);
            return o;
        });

        // ---- a resident raises an alarm
        s.route(ROOT + "alarm/call", true, r -> {
            JsonObject type = find(data.getAsJsonArray("types"), "id", r.get("alarmTypeCode", ""));
            if (type == null || r.get("contact", "").isEmpty()) {
                return fail(1, "报警信息不完整");
            }
            boolean camera = "3".equals(r.get("callType", ""));
            JsonObject resident = find(data.getAsJsonArray("residents"), "phone", r.get("code", ""));
            String address = resident == null ? "" : resident.getAsJsonObject("profile").get("address").getAsString();
            for (JsonElement e : data.getAsJsonArray("monitors")) {
                if (camera && e.getAsJsonObject().get("channelId").getAsString().equals(r.get("code", ""))) {
                    address = e.getAsJsonObject().get("channelName").getAsString();
                }
            }
            JsonObject alarm = new JsonObject();
            synchronized (alarms) {
                alarm.addProperty("id", alarms.size() + 1);
                alarm.addProperty("address", address);
                alarm.addProperty("alarmMan", r.get("contact", ""));
                alarm.add("alarmTypeId", type.get("id"));
                alarm.addProperty("phone", r.get("contact", ""));
                alarm.addProperty("alarmTime", System.currentTimeMillis());
                alarm.addProperty("terminalType", "手机");
                alarm.addProperty("ca", r.get("caCard", ""));
                alarm.addProperty("monitorId", camera ? r.get("code", "") : "");
                alarm.addProperty("cameraSerial", camera ? "CAM-" + r.get("code", "") : "");
                alarm.addProperty("playBack", camera);
                alarm.addProperty("state", "untreated");
                alarms.add(alarm);
            }
            return ok("success");
        });

        // ---- the managers' alarm board
        s.route(ROOT + "alarmManage/", true, r -> {
            JsonObject manager = find(data.getAsJsonArray("managers"), "username", r.get("username", ""));
            if (manager == null) {
                return fail(401, "未登录");
            }
            String[] parts = r.path.substring((ROOT + "alarmManage/").length()).split("/");
            synchronized (alarms) {
                if (parts.length == 1 && ("treated".equals(parts[0]) || "untreated".equals(parts[0]))) {
                    return list(data, alarms, parts[0], r.getInt("currentPage", 1), r.getInt("pageSize", 14));
                }
                boolean idFirst = parts.length == 2 && !"handle".equals(parts[0]);
                JsonObject alarm = byId(alarms, idFirst ? parts[0] : parts.length > 1 ? parts[1] : "");
                if (alarm == null) {
                    return fail(1, "no such alarm");
                }
                String action = idFirst ? parts[1] : parts[0];
                String by = manager.get("username").getAsString();
                if ("handle".equals(action)) {
                    if ("treated".equals(alarm.get("state").getAsString())
                            || alarm.has("treater") && !by.equals(alarm.get("treater").getAsString())) {
                        return fail(1, TREATED);
                    }
                    alarm.addProperty("treater", by);
                    alarm.addProperty("treatTime", System.currentTimeMillis());
                    return ok(true);
                }
                if ("change".equals(action) && parts.length == 3 && "detail".equals(parts[2])) {
                    if (!r.get("name", "").isEmpty()) {
                        alarm.addProperty("alarmMan", r.get("name", ""));
                    }
                    if (r.getInt("alarmTypeId", 0) > 0) {
                        if (find(data.getAsJsonArray("types"), "id", r.get("alarmTypeId", "")) == null) {
                            return fail(1, "no such type");
                        }
                        alarm.addProperty("alarmTypeId", r.getInt("alarmTypeId", 0));
                    }
                    return ok(true);
                }
                if (!alarm.has("treater") || !by.equals(alarm.get("treater").getAsString())) {
                    return fail(1, "请先处理该报警");
                }
                switch (action) {
                    case "report":
                        if (alarm.has("reported") && alarm.get("reported").getAsBoolean()) {
                            return fail(1, "该报警已上报");
                        }
                        if (r.get("remark", "").isEmpty()) {
                            return fail(1, "上报理由不能为空");
                        }
                        alarm.addProperty("reported", true);
                        alarm.addProperty("reportTime", System.currentTimeMillis());
                        alarm.addProperty("reportRemark", r.get("remark", ""));
                        return ok(true);
                    case "submit":
                        alarm.addProperty("state", "treated");
                        alarm.addProperty("remark", r.get("remark", ""));
                        return ok(true);
                    case "relieve":
                        alarm.addProperty("released", true);
                        alarm.addProperty("state", "treated");
                        return ok(true);
                    default:
                        return fail(404, "no such action");
                }
            }
        });
    }

    /** One page of the alarms in this state, newest first, with their type names. */
    private static JsonObject list(JsonObject data, List<JsonObject> alarms, String state, int page, int size) {
        List<JsonObject> matching = new ArrayList<>();
        for (int i = alarms.size() - 1; i >= 0; i--) {
            if (alarms.get(i).get("state").getAsString().equals(state)) {
                matching.add(alarms.get(i));
            }
        }
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < matching.size() && i < page * size; i++) {
            JsonObject item = matching.get(i).deepCopy();
            JsonObject type = find(data.getAsJsonArray("types"), "id", item.get("alarmTypeId").getAsString());
            item.addProperty("alarmType", type == null ? "" : type.get("name").getAsString());
            item.remove("state");
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", items);
        o.addProperty("total", matching.size());
        o.addProperty("totalPage", Math.max(1, (matching.size() + size - 1) / size));
        return ok(o);
    }

    /** An area id, or a resident's account id standing for the resident's area. */
    private static String areaOf(JsonObject data, String id) {
        JsonObject resident = findResident(data, id);
        return resident == null ? id : resident.getAsJsonObject("profile").get("areaId").getAsString();
    }

    private static JsonObject findResident(JsonObject data, String accountId) {
        return find(data.getAsJsonArray("residents"), "accountId", accountId);
    }

    private static JsonArray monitors(JsonObject data, String area) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("monitors")) {
            JsonObject monitor = e.getAsJsonObject();
            if (monitor.get("area").getAsString().equals(area)) {
                JsonObject item = new JsonObject();
                item.add("channelName", monitor.get("channelName"));
                item.add("channelId", monitor.get("channelId"));
                list.add(item);
            }
        }
        return list;
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private static JsonObject byId(List<JsonObject> alarms, String id) {
        for (JsonObject alarm : alarms) {
            if (alarm.get("id").getAsString().equals(id)) {
                return alarm;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String token(Map<String, JsonObject> sessions, JsonObject who) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, who);
        return token;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "success");
        o.add("data", new com.google.gson.Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
