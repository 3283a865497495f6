/*
 * Wraps the SharedPreferences file named by AppConfig.prefsName with a single cached editor. put
 * and clear calls only stage changes and return the store for chaining. Nothing is written until
 * commit() or one of the save or clear methods, which stage their own keys and then commit.
 * getInstance rebuilds the store whenever the configured name changes.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.UserInfoObject;

public class PreferenceStore {

    private static PreferenceStore instance = null;

    /**
     * Holds the name the cached instance was built for. Example: a store built for "a" is replaced
     * when prefsName becomes "b" and getInstance is next called.
     */
    private static String cachedPrefsName = "";

    /**
     * Synchronized so two threads cannot build competing instances. Edits staged but not committed
     * stay with the old instance's editor when the name changes.
     */
    public synchronized static PreferenceStore getInstance(Context context) {
        if (instance != null && cachedPrefsName.equals(AppConfig.prefsName)) {
            return instance;
        }
        instance = new PreferenceStore(context, AppConfig.prefsName);
        cachedPrefsName = AppConfig.prefsName;
        return instance;
    }

    /**
     * One editor serves the store's lifetime and every caller, so edits staged by one caller are
     * written by whoever commits next.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public PreferenceStore putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public PreferenceStore putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    /**
     * Missing keys read as -1, so a stored -1 looks the same; getString returns null for missing
     * keys.
     */
    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public void commit() {
        // Writes synchronously; its boolean result is dropped.
        editor.commit();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public PreferenceStore putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    public PreferenceStore clear() {
        editor.clear();
        return this;
    }

    /**
     * Sets login and identity to -1 and rand_id to 0, overwrites the token, and commits at once
     * along with anything else already staged.
     */
    public void clearLogin() {
        editor.putInt("login", -1);
        editor.putInt("identity", -1);
        editor.putInt("rand_id", 0);
        editor.putString("access_token", "");
        editor.commit();
    }

    public void saveLoginInfo(Logininfo info) {
        // Long.parseLong throws on a null or non-numeric id before anything is staged.
        long userId = Long.parseLong(info.getUser_id());
        editor.putInt("login", 1);
        editor.putString("username", info.getUser_name());
        editor.putString("nickname", info.getNick_name());
        if (info.getIcon_url() != null)
            editor.putString("icon_url", info.getIcon_url().getIcon_140());
        editor.putLong("userid", userId);
        editor.putInt("homeid", info.getHome_id());
        editor.putLong("deviceid", info.getDevice_id());
        editor.putString("access_token", info.getAccess_token());
        editor.putInt("is_super_user", info.getIs_super_user());
        // Only the first group's id is kept; an empty or null list leaves any earlier group_id in
        // place.
        if (info.group_list != null && info.group_list.size() > 0) {
            editor.putLong("group_id", info.group_list.get(0).group_id);
        }

        editor.commit();
    }

    public void saveUserInfo(UserInfoObject info) {
        // color_id 3 stores 2, and 0 or below stores 0.
        editor.putInt("current_theme", info.getColor_id() > 0 ? info.getColor_id() - 1 : 0);
        // Saves the current AppConfig theme color, not a value from info.
        editor.putInt("current_theme_color", AppConfig.themeColorRes);
        editor.putInt("identity", info.getSource());
        editor.putInt("rand_id", info.getRank_id());
        editor.putString("rank_name", info.getRank_name());
        editor.putInt("identity", info.getSource());
        editor.putString("phone", info.getTelephone());
        if (info.getIcon_url() != null)
            editor.putString("icon_url", info.getIcon_url().getIcon_140());
        editor.putString("address", info.getAddress());
        editor.commit();
    }

    public void saveUserProfile(UserInfoObject info) {
        editor.putString("username", info.getUser_name());
        editor.putInt("gender", info.getGender());
        editor.putString("nickname", info.getNick_name());
        editor.putString("birth", info.getBirthday());
        // home_list must be non-null and non-empty. Otherwise get(0) throws after the earlier puts
        // are staged, and the next commit on this editor writes them.
        editor.putString("home", info.getHome_list().get(0).getHome_name());
        editor.putInt("homeid", info.getHome_list().get(0).getHome_id());
        editor.putString("phone", info.getTelephone());
        editor.putInt("styleid", info.getStyle_id());
        editor.putInt("showname", info.getShow_name());
        if (info.getIcon_url() != null)
            AppConfig.iconUrl = info.getIcon_url().getIcon_140();
        editor.putString("address", info.getAddress());
        editor.putString("status", "正常");
        editor.putInt("qq_bind", info.getQq_bind_flag());
        editor.commit();
    }


}
