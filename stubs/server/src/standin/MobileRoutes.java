// Stand-in for the operator's access and content servers: the paths of the homed building blocks (password
// recovery, nickname, family members and join requests, parental control, channel lists, shares, orders, the
// camera channels, online boxes, crash reports), answered from data.json's "mobile" part, its users and homes,
// and from the requests. What users change (passwords, names, members, hidden channels, shares) is kept while
// the server runs.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class MobileRoutes {
    /** The codes the app handles: no such user, phone not bound to the user, wrong picture code, no right. */
    static final int NO_SUCH_USER = 9004;
    static final int PHONE_NOT_BOUND = 9102;
    static final int WRONG_PICTURE_CODE = 9220;
    static final int WRONG_CODE = 9221;
    static final int NOT_ALLOWED = 9030;

    private static final Random RANDOM = new Random();
    private static final AtomicInteger NEXT_USER = new AtomicInteger(60001);
    /** picture id -> its text; account (user name or phone) -> the SMS code sent to it; reset code -> user name. */
    private static final Map<String, String> pictures = new ConcurrentHashMap<>();
    private static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> resetCodes = new ConcurrentHashMap<>();
    /** user id -> the channel ids hidden from that user (2: by a parent). */
    private static final Map<String, List<String>> hidden = new ConcurrentHashMap<>();
    private static final List<String> crashReports = Collections.synchronizedList(new ArrayList<>());
    private static volatile String lastPicture;

    private MobileRoutes() {
    }

    /** The SMS code the stand-in sent for an account, as its owner would read it on the phone. */
    public static String smsSentTo(String account) {
        return smsCodes.get(account);
    }

    /** The text of the last picture code handed out, as a user would read it off the image. */
    public static String lastPictureText() {
        return lastPicture == null ? null : pictures.get(lastPicture);
    }

    /** The file names of the crash logs uploaded so far. */
    public static List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    static void register(StandInServer s) {
        account(s);
        family(s);
        media(s);
        s.route("android/crash", true, r -> {
            crashReports.add(r.get("logfile", ""));
            return StandInServer.ok();
        });
    }

    // ------------------------------------------------------------------ password recovery, names

    private static void account(StandInServer s) {
        s.route("account/user/check_username", true, r ->
                user(s, r.get("username", "")) == null ? StandInServer.error(NO_SUCH_USER, "no such user") : StandInServer.ok());
        s.route("account/get_picture_code", true, r -> {
            String text = String.format("%04d", RANDOM.nextInt(10000));
            String id = Integer.toHexString(RANDOM.nextInt());
            pictures.put(id, text);
            lastPicture = id;
            JsonObject o = StandInServer.ok();
            o.addProperty("picid", id);
            o.addProperty("image", "data:image/png;base64," + drawText(text));
            return o;
        });
        s.route("account/user/get_verify_code", true, r -> {
            String account = r.get("account", "");
            String name = r.get("username", "");
            JsonObject owner = name.isEmpty() ? HomedRoutes.findUser(s, "telephone", account) : user(s, name);
            // verifytype 1 checks a number the logged-in user binds (or unbinds): it need not be bound yet
            boolean binding = "1".equals(r.get("verifytype", "")) && owner != null;
            if (owner == null || !binding && !(account.equals(owner.get("telephone").getAsString())
                    || account.equals(owner.get("email").getAsString()))) {
                return StandInServer.error(PHONE_NOT_BOUND, "the account is not bound to the user");
            }
            if (!r.get("picid", "").isEmpty() && !r.get("piccode", "").equals(pictures.remove(r.get("picid", "")))) {
                return StandInServer.error(WRONG_PICTURE_CODE, "wrong picture code");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes.put(name.isEmpty() ? account : name, code);
            return StandInServer.ok();
        });
        s.route("account/user/validate_verify_code", true, r -> {
            String key = r.get("username", r.get("account", ""));
            if (!r.get("verifycode", "").equals(smsCodes.get(key))) {
                return StandInServer.error(WRONG_CODE, "wrong verify code");
            }
            smsCodes.remove(key);
            String reset = Long.toHexString(RANDOM.nextLong());
            resetCodes.put(reset, user(s, key).get("user_name").getAsString());
            JsonObject o = StandInServer.ok();
            o.addProperty("code", reset);
            return o;
        });
        s.route("account/user/reset_pwd", true, r -> {
            String owner = resetCodes.get(r.get("code", ""));
            JsonObject user = user(s, r.get("username", ""));
            if (owner == null || user == null || !owner.equals(user.get("user_name").getAsString())) {
                return StandInServer.error(WRONG_CODE, "wrong reset code");
            }
            resetCodes.remove(r.get("code", ""));
            user.addProperty("pwd_md5", r.get("pwd", ""));
            return StandInServer.ok();
        });
        // asked with a token or a home's join code (the join form sends the code as its token)
        s.route("account/user/name_is_uniqueness", true, r -> r.userId == null && joinCodeOwner(s, r) == null
                ? StandInServer.error(StandInServer.TOKEN_INVALID, "token invalid")
                : user(s, r.get("username", "")) == null ? StandInServer.ok() : StandInServer.error(NO_SUCH_USER + 1, "name is taken"));
        s.route("account/user/adjust_info", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            JsonObject target = HomedRoutes.findUser(s, "user_id", r.get("userid", r.userId));
            if (me == null || target == null || !(me == target || isSuperOf(me, target))) {
                return StandInServer.error(NOT_ALLOWED, "not allowed");
            }
            for (String key : new String[]{"nickname", "birthday", "colorid", "phone"}) {
                if (r.params.containsKey(key)) {
                    target.addProperty(key.equals("nickname") ? "nick_name" : key.equals("colorid") ? "color_id"
                            : key.equals("phone") ? "telephone" : key, r.get(key, ""));
                }
            }
            return StandInServer.ok();
        });
    }

    // ------------------------------------------------------------------ the home and its members

    private static void family(StandInServer s) {
        // by the home's super user, or with the home's join code: then the new account asks to join the home,
        // and the super user approves or refuses it on the join page
        s.route("account/user/add", true, r -> {
            JsonObject owner = r.userId == null ? joinCodeOwner(s, r) : null;
            if (r.userId == null && owner == null) {
                return StandInServer.error(StandInServer.TOKEN_INVALID, "token invalid");
            }
            JsonObject me = owner != null ? owner : HomedRoutes.findUser(s, "user_id", r.userId);
            int home = r.getInt("homeid", 0);
            if (me == null || me.get("is_super_user").getAsInt() != 1 || me.get("home_id").getAsInt() != home) {
                return StandInServer.error(NOT_ALLOWED, "only the home's super user adds members");
            }
            String name = r.get("username", "");
            if (user(s, name) != null) {
                return StandInServer.error(NO_SUCH_USER + 1, "name is taken");
            }
            JsonObject member = me.deepCopy();
            String id = String.valueOf(NEXT_USER.getAndIncrement());
            member.addProperty("user_id", id);
            member.addProperty("user_name", name);
            member.addProperty("nick_name", r.get("nickname", name));
            member.addProperty("gender", r.getInt("gender", 1));
            member.addProperty("birthday", r.get("birthday", ""));
            member.addProperty("is_super_user", 0);
            member.addProperty("telephone", "");
            member.addProperty("email", "");
            member.remove("password");
            member.addProperty("pwd_md5", r.get("pwd", ""));
            member.add("worktime_list", new JsonArray());
            if (owner != null) {
                member.addProperty("home_id", 0);
                JsonObject apply = new JsonObject();
                apply.addProperty("relevance_id", "r" + id);
                apply.addProperty("home_id", home);
                apply.addProperty("user_id", id);
                apply.addProperty("user_name", name);
                apply.addProperty("status", 1);
                mobile(s).getAsJsonArray("applies").add(apply);
            }
            s.data.getAsJsonArray("users").add(member);
            JsonObject o = StandInServer.ok();
            o.addProperty("user_id", Long.parseLong(id));
            return o;
        });
        s.route("account/user/get_list", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            JsonArray list = new JsonArray();
            if (me != null) {
                list.add(member(me));
                for (JsonObject u : homeUsers(s, me.get("home_id").getAsInt())) {
                    if (u != me) {
                        list.add(member(u));
                    }
                }
            }
            JsonObject o = StandInServer.ok();
            o.add("user_list", list);
            return o;
        });
        s.route("account/user/cancel_relevance", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            JsonObject target = HomedRoutes.findUser(s, "user_id", r.get("userid", ""));
            if (me == null || target == null || !(me == target || isSuperOf(me, target))) {
                return StandInServer.error(NOT_ALLOWED, "not allowed");
            }
            target.addProperty("home_id", 0);
            return StandInServer.ok();
        });
        s.route("account/home/get_relevance_apply_list", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mobile(s).getAsJsonArray("applies")) {
                if (e.getAsJsonObject().get("home_id").getAsInt() == r.getInt("homeid", -1)) {
                    list.add(e);
                }
            }
            JsonObject o = StandInServer.ok();
            o.add("apply_list", list);
            return o;
        });
        s.route("account/home/relevance_approve", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            for (JsonElement e : mobile(s).getAsJsonArray("applies")) {
                JsonObject apply = e.getAsJsonObject();
                if (apply.get("relevance_id").getAsString().equals(r.get("relevanceid", ""))) {
                    if (me == null || me.get("is_super_user").getAsInt() != 1
                            || me.get("home_id").getAsInt() != apply.get("home_id").getAsInt()) {
                        return StandInServer.error(NOT_ALLOWED, "only the home's super user approves");
                    }
                    apply.addProperty("status", r.getInt("result", 0) == 1 ? 2 : 3);
                    JsonObject joiner = HomedRoutes.findUser(s, "user_id", apply.get("user_id").getAsString());
                    if (joiner != null && r.getInt("result", 0) == 1) {
                        joiner.add("home_id", apply.get("home_id"));
                    }
                    return StandInServer.ok();
                }
            }
            return StandInServer.error(NO_SUCH_USER, "no such request");
        });
        s.route("account/home/get_online_device_list", false, r -> {
            JsonArray list = new JsonArray();
            List<String> boxes = new ArrayList<>();
            Map<String, String> online = s.onlineDevices();
            // a box of the home is online while its push link is open
            for (JsonElement e : mobile(s).getAsJsonArray("devices")) {
                JsonObject dev = e.getAsJsonObject();
                boxes.add(dev.get("device_id").getAsString());
                if (dev.get("home_id").getAsInt() == r.getInt("homeid", -1) && online.containsKey(dev.get("device_id").getAsString())) {
                    JsonObject d = dev.deepCopy();
                    JsonObject owner = HomedRoutes.findUser(s, "user_id", dev.get("user_id").getAsString());
                    d.addProperty("user_name", owner == null ? "" : owner.get("user_name").getAsString());
                    list.add(d);
                }
            }
            // an app of the home is online while its push link is open (a phone is type "3")
            for (Map.Entry<String, String> app : online.entrySet()) {
                JsonObject owner = HomedRoutes.findUser(s, "user_id", app.getValue());
                if (owner != null && owner.get("home_id").getAsInt() == r.getInt("homeid", -1)
                        && !boxes.contains(app.getKey())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("device_id", app.getKey());
                    d.addProperty("device_type", "3");
                    d.addProperty("user_id", owner.get("user_id").getAsLong());
                    d.addProperty("user_name", owner.get("user_name").getAsString());
                    list.add(d);
                }
            }
            JsonObject o = StandInServer.ok();
            o.add("list", list);
            return o;
        });
    }

    // ------------------------------------------------------------------ channels, shares, orders, cameras

    private static void media(StandInServer s) {
        s.route("homed/program/get_list", false, r -> {
            String viewer = r.get("userid", r.userId);
            JsonArray list = new JsonArray();
            for (JsonElement e : mobile(s).getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                if (ch.get("label").getAsString().equals(r.get("label", ""))) {
                    JsonObject item = ScreensRoutes.channelItem(s, ch);
                    item.addProperty("is_hide", hiddenFrom(viewer).contains(ch.get("chnl_id").getAsString()) ? 2 : 0);
                    list.add(item);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("list", list);
            return o;
        });
        s.route("media/channel/set_hide", false, r -> hide(s, r, true));
        s.route("media/channel/cancel_hide", false, r -> hide(s, r, false));
        s.route("media/channel/get_list", false, r -> {
            boolean withHidden = !"0".equals(r.get("hide", "1"));
            JsonArray list = new JsonArray();
            for (JsonElement e : mobile(s).getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject().deepCopy();
                if (withHidden || !hiddenFrom(r.userId).contains(ch.get("chnl_id").getAsString())) {
                    JsonArray urls = new JsonArray();
                    for (JsonElement u : ch.getAsJsonArray("livetv_url")) {
                        urls.add(absolute(s, u.getAsString()));
                    }
                    ch.add("livetv_url", urls);
                    list.add(ch);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("chnl_list", list);
            return o;
        });
        s.route("share/get_list", false, r -> {
            JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
            boolean mine = "3".equals(r.get("type", "0"));
            JsonArray list = new JsonArray();
            for (JsonElement e : mobile(s).getAsJsonArray("shares")) {
                JsonObject sh = e.getAsJsonObject();
                boolean byMe = sh.get("sharer_id").getAsString().equals(r.userId);
                if (me != null && (mine ? byMe : !byMe && sh.get("home_id").getAsInt() == me.get("home_id").getAsInt())) {
                    list.add(shareItem(s, sh));
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("list", list);
            return o;
        });
        s.route("share/delete", false, r -> {
            JsonArray shares = mobile(s).getAsJsonArray("shares");
            for (int i = shares.size() - 1; i >= 0; i--) {
                JsonObject sh = shares.get(i).getAsJsonObject();
                boolean all = !r.params.containsKey("shareid") && sh.get("sharer_id").getAsString().equals(r.userId);
                if (all || sh.get("share_id").getAsString().equals(r.get("shareid", ""))) {
                    shares.remove(i);
                }
            }
            return StandInServer.ok();
        });
        s.route("feemanager/ordermanager/get_order_list", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : mobile(s).getAsJsonArray("orders")) {
                JsonObject order = e.getAsJsonObject();
                if (order.get("home_id").getAsInt() == r.getInt("targetid", -1)
                        && (!r.params.containsKey("orderstatus") || order.get("order_status").getAsInt() == r.getInt("orderstatus", 0))) {
                    list.add(order);
                }
            }
            JsonObject o = StandInServer.ok();
            o.addProperty("total", list.size());
            o.add("list", list);
            return o;
        });
        s.route("monitor/channel/get_info", false, r -> {
            for (JsonElement e : mobile(s).getAsJsonArray("monitors")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("chnl_id").getAsString().equals(r.get("chnlid", ""))) {
                    JsonObject o = StandInServer.ok();
                    o.add("chnl_name", m.get("chnl_name"));
                    JsonArray urls = new JsonArray();
                    urls.add(absolute(s, m.get("demand_url").getAsString()));
                    o.add("demand_url", urls);
                    o.addProperty("play_token", HomedRoutes.issue(s, r.userId));
                    o.add("rate_list", m.get("rate_list"));
                    return o;
                }
            }
            return StandInServer.error(NO_SUCH_USER, "no such channel");
        });
    }

    /** The super user whose home's join code ("TOKEN" and the user's id, as EnterCodeFragment shows it) the request carries. */
    static JsonObject joinCodeOwner(StandInServer s, StandInServer.Request r) {
        String code = r.get("accesstoken", "");
        JsonObject owner = code.startsWith("TOKEN") ? HomedRoutes.findUser(s, "user_id", code.substring(5)) : null;
        return owner != null && owner.get("is_super_user").getAsInt() == 1 ? owner : null;
    }

    private static Object hide(StandInServer s, StandInServer.Request r, boolean hide) {
        JsonObject me = HomedRoutes.findUser(s, "user_id", r.userId);
        JsonObject member = HomedRoutes.findUser(s, "user_id", r.get("userid", ""));
        if (me == null || member == null || !isSuperOf(me, member)) {
            return StandInServer.error(NOT_ALLOWED, "only the home's super user sets what members see");
        }
        List<String> ids = hiddenFrom(member.get("user_id").getAsString());
        String channel = r.get("chnlid", "");
        if (hide && !ids.contains(channel)) {
            ids.add(channel);
        } else if (!hide) {
            ids.remove(channel);
        }
        return StandInServer.ok();
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject mobile(StandInServer s) {
        return s.data.getAsJsonObject("mobile");
    }

    /** A user by user name or phone number. */
    private static JsonObject user(StandInServer s, String nameOrPhone) {
        JsonObject u = HomedRoutes.findUser(s, "user_name", nameOrPhone);
        return u != null || nameOrPhone.isEmpty() ? u : HomedRoutes.findUser(s, "telephone", nameOrPhone);
    }

    private static boolean isSuperOf(JsonObject me, JsonObject other) {
        return me.get("is_super_user").getAsInt() == 1 && me.get("home_id").getAsInt() != 0
                && me.get("home_id").getAsInt() == other.get("home_id").getAsInt();
    }

    private static List<JsonObject> homeUsers(StandInServer s, int home) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            if (home != 0 && e.getAsJsonObject().get("home_id").getAsInt() == home) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject member(JsonObject user) {
        JsonObject m = new JsonObject();
        m.add("user_id", user.get("user_id"));
        m.add("user_name", user.get("user_name"));
        return m;
    }

    private static List<String> hiddenFrom(String userId) {
        return hidden.computeIfAbsent(String.valueOf(userId), k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static JsonObject shareItem(StandInServer s, JsonObject sh) {
        JsonObject item = sh.deepCopy();
        JsonObject sharer = HomedRoutes.findUser(s, "user_id", sh.get("sharer_id").getAsString());
        item.addProperty("sharer_name", sharer == null ? "" : sharer.get("nick_name").getAsString());
        item.remove("poster");
        String poster = sh.get("poster").getAsString();
        JsonObject posters = new JsonObject();
        posters.addProperty("dir", HomedRoutes.base(s) + poster.substring(1, poster.lastIndexOf('/') + 1));
        JsonObject sizes = new JsonObject();
        sizes.addProperty("246x138", poster.substring(poster.lastIndexOf('/') + 1));
        posters.add("list", sizes);
        item.add("poster_list", posters);
        return item;
    }

    private static String absolute(StandInServer s, String path) {
        return path.startsWith("/") ? HomedRoutes.base(s) + path.substring(1) : path;
    }

    /** A small PNG showing the text, base64. */
    private static String drawText(String text) throws Exception {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, 30, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
