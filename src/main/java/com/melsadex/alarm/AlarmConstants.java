package com.melsadex.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melsadex.alarm.data.alarm.AlarmMonitorInfo;
import com.melsadex.alarm.data.alarm.AlarmTypeResponse;
import com.melsadex.alarm.data.alarm.AlarmUserInfoResponse;
import com.melsadex.alarm.data.alarm.ManagerLoginResponse;
import com.melsadex.alarm.data.alarm.UserLoginResponse;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.util.JsonUtil;

import java.util.List;

/**
 * Session and settings of the alarm part. The login replies and the resident's profile are copied
 * into these fields; the manager's login and the resident's profile are also kept in the
 * preferences file PREFS, which load() reads back and clearSession() wipes. The alarm types and
 * monitors are in-memory caches.
 */
public final class AlarmConstants {
    private static final String PREFS = "alarm_session";

    /** Root of the alarm server (its paths have no leading "/"), on the app's server setting. */
    public static String baseUrl = AppConfig.accessServerUrl + "snow/";

    // ---- login session
    /** The session token of auth/loginInfo. */
    public static String token;
    /** The resident's alarm account: the id in monitor/{id}/all, content/{id} and area/{id}. */
    public static String accountId;
    /** The account that logged in (a manager's user name, or a resident's phone). */
    public static String account;
    /** The manager's user name, sent as "username" to alarmManage/*; empty when no manager is in. */
    public static String userId;
    /** The login the saved profile belongs to. */
    public static String loginInfoUrl;
    /** The Homed user the saved profile was made for. */
    public static long lastUserId;
    /** The resident's profile as JSON, kept across starts. */
    public static String savedConfig;

    // ---- the resident's profile (auth/loginInfo)
    public static String areaId;
    public static boolean hasArea;
    public static String userPhone;
    public static String userAddress;
    public static String personalAlarmTypeId = "";
    public static String appCode;
    public static String alarmSource;
    public static String newsColumnId;
    public static String programLabel;
    public static String typeListUrl;
    public static String tipMessage = "暂时不能使用该功能";
    public static String noDataTip = "暂无数据";
    /** Look-back window around an alarm: seconds before it, and the most seconds after it. */
    public static int lookbackBeforeSeconds = 300;
    public static int lookbackAfterSeconds = 300;

    // ---- caches
    public static List<AlarmTypeResponse.AlarmTypeInfo> alarmTypes;
    public static List<AlarmMonitorInfo> monitors;

    private AlarmConstants() {
    }

    private static SharedPreferences prefs() {
        return BaseApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads back the manager's login and the resident's saved profile. */
    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        account = prefs.getString("account", account);
        userId = prefs.getString("user_id", userId);
        token = prefs.getString("token", token);
        lastUserId = prefs.getLong("last_user_id", lastUserId);
        savedConfig = prefs.getString("saved_config", savedConfig);
        loginInfoUrl = prefs.getString("login_info", loginInfoUrl);
    }

    /** A resident signed in by SMS code (auth/login/user). */
    public static void saveUserLogin(String account, UserLoginResponse.UserData data) {
        AlarmConstants.account = account;
        token = data.token;
        accountId = data.accountId;
        loginInfoUrl = baseUrl + "auth/loginInfo";
    }

    /** A manager signed in (auth/login/manager); the login is kept across starts. */
    public static void saveManagerLogin(String account, ManagerLoginResponse.ManagerData data) {
        AlarmConstants.account = account;
        userId = account;
        token = data.token;
        prefs().edit().putString("account", account).putString("user_id", userId)
                .putString("token", token).apply();
    }

    /**
     * The resident's profile (auth/loginInfo) of the given login, kept across starts for the
     * current Homed user unless it came from that store (fromCache).
     */
    public static void saveUserInfo(boolean fromCache, String key, AlarmUserInfoResponse.UserInfo info) {
        if (info == null) {
            return;
        }
        loginInfoUrl = key;
        savedConfig = new Gson().toJson(info);
        applySavedConfig(savedConfig);
        if (!fromCache) {
            prefs().edit().putLong("last_user_id", lastUserId).putString("saved_config", savedConfig)
                    .putString("login_info", loginInfoUrl).apply();
        }
    }

    /** Copies a saved profile (JSON of auth/loginInfo's data) into the fields. */
    public static void applySavedConfig(String config) {
        AlarmUserInfoResponse.UserInfo info = JsonUtil.fromJson(config, AlarmUserInfoResponse.UserInfo.class);
        if (info == null) {
            return;
        }
        accountId = info.accountId;
        areaId = info.areaId;
        hasArea = info.hasArea;
        userPhone = info.phone;
        userAddress = info.address;
        personalAlarmTypeId = info.personalAlarmTypeId == null ? "" : info.personalAlarmTypeId;
        appCode = info.caCard;
        alarmSource = info.source;
        newsColumnId = info.newsColumnId;
        programLabel = info.programLabel;
        if (info.lookbackBeforeSeconds > 0) {
            lookbackBeforeSeconds = info.lookbackBeforeSeconds;
        }
        if (info.lookbackAfterSeconds > 0) {
            lookbackAfterSeconds = info.lookbackAfterSeconds;
        }
        if (info.tipMessage != null) {
            tipMessage = info.tipMessage;
        }
        if (info.noDataTip != null) {
            noDataTip = info.noDataTip;
        }
    }

    /** content/{accountId}: the address of the news columns' type list. */
    public static void saveTypeListUrl(String url) {
        typeListUrl = url;
    }

    /** Logout or a failed login: the session and the saved profile are gone. */
    public static void clearSession() {
        token = null;
        accountId = null;
        account = null;
        userId = null;
        loginInfoUrl = null;
        lastUserId = 0;
        savedConfig = null;
        areaId = null;
        monitors = null;
        prefs().edit().clear().apply();
    }
}
