package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melsadex.join.homed.connection.ConnectionManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.log.ThemeHelper;

import java.net.URI;

/**
 * Process-wide configuration and session state. The Application calls init() at start: it fills
 * the display values and the server addresses, then loads the saved login state from the prefs
 * file prefsName. All members are static.
 */
public class AppConfig {

    // -Dhomed.server=<base URL, e.g. http://127.0.0.1:18080/>: when set, every server address below is built on it.
    private static final String SERVER_PROPERTY = "homed.server";

    private static final String DEFAULT_SLAVE_SERVER = "http://slave.example:13160/";
    private static final String DEFAULT_ACCESS_SERVER = "http://access.example:12690/";
    private static final String DEFAULT_WEB_SERVER = "http://apps.tv.example/";

    // ---- server URLs and hosts (bases end with "/") ----
    public static String slaveServerUrl;
    public static String accessServerUrl;
    /** ws://host:port/chat of the push server. */
    public static String defaultChatServerUrl;
    public static String shareUrl;
    public static String downloadBaseUrl;
    public static String wisdomCircleUrl;
    /** Public site probed to tell "no internet" from "our server is down"; with the setting, the server itself. */
    public static String internetProbeUrl;
    /** The web server's base URL (the operator's app pages and their JSON configs). */
    public static String webBaseUrl;
    /** Page shown by the update screen. */
    public static String updatePageUrl;
    /** Where the app asks whether a newer version is out (UpdateHelper). */
    public static String updateCheckUrl;
    /** Host swapped into ad, news-image and iframe URLs; empty keeps the URLs as served. */
    public static String replacementHost = "";
    /** Host swapped into alarm stream URLs; empty keeps the URLs as served. */
    public static String alarmStreamHost = "";
    /** Host tried first for channel iframe URLs. */
    public static String iframeHost = "";
    /** Port used with the hosts above when it is non-empty. */
    public static String replacementPort = "";

    // ---- user and session state, saved in prefsName ----
    public static String accessToken = "";
    public static long userId;
    public static long deviceId;
    public static int homeId;
    /** Above 0 logged in; 0 guest; -1 none. */
    public static int loginState = -1;
    public static int isSuperUser;
    public static String username = "";
    public static String iconUrl = "";
    public static String phone = "";
    /** Home name. */
    public static String homeName = "";
    public static int currentTheme;
    public static int themeColorRes = R.color.homed_theme0;
    /** Global user right given at login (1); isLoggedIn() checks it. */
    private static int identity;

    // ---- prefs file names ----
    public static String prefsName = "homed_user";
    public static String settingsPrefsName = "homed_settings";

    // ---- device and screen ----
    public static DisplayMetrics displayMetrics;
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static boolean isTablet;
    public static boolean isTestMode = false;
    public static boolean checkPlayPermission = false;
    public static String brandName = "yangquan";
    /** Device type sent at login and handed to web pages. */
    public static String vendorCode = "yuj";

    // ---- image sizes ("WxH") ----
    public static String posterSizeLarge = "640x338";
    public static String posterSize = "500x280";
    public static String iconSizeSmall = "160x200";
    public static String avatarSize = "120x120";
    public static String bannerSize = "1080x400";
    public static String portraitSize = "180x240";
    public static String thumbnailSize = "120x68";

    // ---- column label positions ----
    public static int typeCode1 = 1;
    public static int typeCode2 = 2;
    public static int typeCode3 = 3;
    public static int typeCode4 = 4;
    public static int typeCode5 = 5;
    public static int typeCode7 = 7;
    public static int typeCode8 = 8;
    public static int typeCode10 = 10;
    public static int typeCode11 = 11;
    public static int typeCode1001 = 1001;
    public static int typeCode1100 = 1100;
    /** The live-room column. */
    public static int typeCode12 = 12;

    /** Lead time of an order reminder, in seconds. */
    public static int orderReminderSeconds = 300;

    // ---- SDK keys: the operator's keys are not part of the source ----
    public static String wechatAppId = "";
    public static String wechatAppSecret = "";
    public static String qqAppId = "";
    public static String weiboAppKey = "";

    static {
        initServerUrls();
    }

    /**
     * Called by the Application in onCreate: screen values, server addresses and the saved state.
     */
    public static void init(Context context) {
        Resources res = context.getResources();
        displayMetrics = res.getDisplayMetrics();
        screenWidthPx = displayMetrics.widthPixels;
        screenHeightPx = displayMetrics.heightPixels;
        isTablet = isLargeScreen(context);
        initServerUrls();
        loadSavedConfig(context, false);
    }

    /**
     * Recomputes the server addresses, as after the server setting changed.
     */
    public static void resetConfig(Context context) {
        initServerUrls();
        ConnectionManager.chatServerUrl = defaultChatServerUrl;
    }

    private static void initServerUrls() {
        String server = System.getProperty(SERVER_PROPERTY);
        String webBase;
        if (server != null && server.trim().length() > 0) {
            server = server.trim();
            if (!server.endsWith("/")) {
                server = server + "/";
            }
            slaveServerUrl = server;
            accessServerUrl = server;
            webBase = server;
            internetProbeUrl = server;
        } else {
            slaveServerUrl = DEFAULT_SLAVE_SERVER;
            accessServerUrl = DEFAULT_ACCESS_SERVER;
            webBase = DEFAULT_WEB_SERVER;
            internetProbeUrl = "http://www.baidu.com/";
        }
        defaultChatServerUrl = toChatUrl(accessServerUrl);
        webBaseUrl = webBase;
        wisdomCircleUrl = webBase + "app/mobile/city/wisdomCircle/wisdomCircle.html";
        shareUrl = webBase + "app/mobile/share/share.html";
        downloadBaseUrl = webBase + "app/mobile/download/index.html";
        updatePageUrl = webBase + "app/mobile/update/update.html";
        updateCheckUrl = webBase + "app/mobile/update/version.json";
    }

    /** "http://host:port/..." gives "ws://host:port/chat". */
    private static String toChatUrl(String httpUrl) {
        URI uri = URI.create(httpUrl);
        String hostPort = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        return "ws://" + hostPort + "/chat";
    }

    /**
     * Reloads the session fields from prefsName. afterLogin is true right after a successful
     * login; the push link is then opened again under the new account.
     */
    public static void loadSavedConfig(Context context, boolean afterLogin) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        accessToken = prefs.getString("access_token", "");
        userId = prefs.getLong("userid", 0);
        deviceId = prefs.getLong("deviceid", 0);
        homeId = prefs.getInt("homeid", 0);
        loginState = prefs.getInt("login", -1);
        identity = prefs.getInt("identity", -1);
        isSuperUser = prefs.getInt("is_super_user", 0);
        username = prefs.getString("username", "");
        iconUrl = prefs.getString("icon_url", "");
        phone = prefs.getString("phone", "");
        homeName = prefs.getString("home", "");
        currentTheme = prefs.getInt("current_theme", 0);
        // The colour follows the saved theme index: a colour resource ID saved by an older build
        // may name another colour, or none, in this one.
        ThemeHelper.setThemeColor(currentTheme);

        if (afterLogin && loginState > 0) {
            ConnectionManager.getInstance(context).connect();
        }
    }

    /**
     * Writes the session fields to prefsName under the keys loadSavedConfig reads.
     */
    public static void saveLoginState(Context context) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString("access_token", accessToken)
                .putLong("userid", userId)
                .putLong("deviceid", deviceId)
                .putInt("homeid", homeId)
                .putInt("login", loginState)
                .putInt("identity", identity)
                .putInt("is_super_user", isSuperUser)
                .putString("username", username)
                .putString("icon_url", iconUrl)
                .putString("phone", phone)
                .putString("home", homeName)
                .putInt("current_theme", currentTheme)
                .putInt("current_theme_color", themeColorRes)
                .commit();
    }

    /**
     * Play right of the logged-in account: the global user right given at login.
     */
    public static boolean isLoggedIn() {
        return loginState > 0 && identity > 0;
    }

    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float dpToPx(float dp) {
        DisplayMetrics metrics = displayMetrics != null ? displayMetrics
                : Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }
}
