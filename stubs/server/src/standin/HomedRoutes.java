// Stand-in for the operator's access and content servers: the account, type and ad paths of the app's start
// and base layer, answered from data.json's users, homes, types and ads and from the requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

final class HomedRoutes {
    /** The codes the app's login handles: wrong user name or password. */
    static final int WRONG_PASSWORD = 9201;

    private HomedRoutes() {
    }

    static void register(StandInServer s) {
        s.route("account/get_tourist_token", true, r -> {
            JsonObject o = StandInServer.ok();
            o.addProperty("access_token", issue(s, "0"));
            return o;
        });
        s.route("account/login", true, r -> {
            String account = r.get("account", "");
            JsonObject user = findUser(s, "3".equals(r.get("accounttype", "2")) ? "telephone" : "user_name", account);
            // a password set through the app (reset, new member) is kept as the MD5 the app sent
            String expected = user == null ? null : user.has("pwd_md5") ? user.get("pwd_md5").getAsString()
                    : md5(user.get("password").getAsString());
            if (user == null || !expected.equals(r.get("pwd", ""))) {
                return StandInServer.error(WRONG_PASSWORD, "wrong user name or password");
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("access_token", issue(s, user.get("user_id").getAsString()));
            for (String key : new String[]{"user_id", "user_name", "nick_name", "home_id", "device_id", "is_super_user"}) {
                o.add(key, user.get(key));
            }
            o.add("icon_url", icon(s, user));
            return o;
        });
        s.route("account/user/get_info", false, r -> {
            JsonObject user = findUser(s, "user_id", r.get("userid", r.userId));
            if (user == null) {
                return StandInServer.error(9004, "no such user");
            }
            JsonObject o = StandInServer.ok();
            for (String key : new String[]{"user_name", "nick_name", "telephone", "email", "source", "color_id",
                    "style_id", "gender", "birthday", "address", "rank_id", "rank_name"}) {
                o.add(key, user.get(key));
            }
            o.add("icon_url", icon(s, user));
            JsonArray homes = new JsonArray();
            JsonObject home = findHome(s, user.get("home_id").getAsInt());
            if (home != null) {
                JsonObject h = new JsonObject();
                h.add("home_id", home.get("home_id"));
                h.add("home_name", home.get("home_name"));
                h.add("is_super_user", user.get("is_super_user"));
                homes.add(h);
            }
            o.add("home_list", homes);
            return o;
        });
        s.route("account/user/get_global_right", false, r -> {
            JsonObject user = findUser(s, "user_id", r.get("userid", r.userId));
            JsonObject o = StandInServer.ok();
            o.add("worktime_list", user == null ? new JsonArray() : user.get("worktime_list"));
            return o;
        });
        s.route("homed/type/get_list", false, r -> {
            int parent = r.getInt("label", 0);
            JsonObject o = new JsonObject();
            o.addProperty("ret", "0");
            o.addProperty("ret_msg", "success");
            o.add("type_list", typeList(s, parent));
            return o;
        });
        s.route("ad/get_list", false, r -> {
            String slot = r.get("adslotid", "");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("slot").getAsString().equals(slot)) {
                    JsonObject item = ad.deepCopy();
                    item.remove("slot");
                    // ad_url is the picture, url where a tap leads (a page or picture of this server, an id, or none)
                    item.addProperty("ad_url", base(s) + ad.get("ad_url").getAsString().substring(1));
                    String link = ad.get("url").getAsString();
                    item.addProperty("url", link.startsWith("/") ? base(s) + link.substring(1) : link);
                    list.add(item);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("list", list);
            return o;
        });
    }

    /** A column's type list: the column itself (its children under it); label 0 lists the root. */
    static JsonArray typeList(StandInServer s, int label) {
        JsonArray list = new JsonArray();
        for (JsonElement e : children(s, label == 0 ? 0 : ScreensRoutes.parentOf(s, label))) {
            if (label == 0 || e.getAsJsonObject().get("id").getAsInt() == label) {
                list.add(e);
            }
        }
        return list;
    }

    /** The types whose parent is {@code parent}, each with its own children. */
    static JsonArray children(StandInServer s, int parent) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("types")) {
            JsonObject type = e.getAsJsonObject();
            if (type.get("parent").getAsInt() == parent) {
                JsonObject item = type.deepCopy();
                item.remove("parent");
                // the type's content type, also where the column screens read it
                JsonObject property = new JsonObject();
                property.add("content_type", type.get("content_type"));
                item.add("program_property", property);
                JsonArray sub = children(s, type.get("id").getAsInt());
                if (sub.size() > 0) {
                    item.add("children", sub);
                }
                list.add(item);
            }
        }
        return list;
    }

    static String issue(StandInServer s, String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, userId);
        return token;
    }

    static JsonObject findUser(StandInServer s, String field, String value) {
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    static JsonObject findHome(StandInServer s, int homeId) {
        for (JsonElement e : s.data.getAsJsonArray("homes")) {
            if (e.getAsJsonObject().get("home_id").getAsInt() == homeId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject icon(StandInServer s, JsonObject user) {
        JsonObject icon = new JsonObject();
        icon.addProperty("icon_140", base(s) + user.get("icon").getAsString().substring(1));
        return icon;
    }

    static String base(StandInServer s) {
        return "http://127.0.0.1:" + s.getListeningPort() + "/";
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
