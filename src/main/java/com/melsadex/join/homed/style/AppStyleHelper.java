/*
 * Loads a style configuration JSON from the app's assets into a static field and answers style
 * lookups from it. Page styles are matched by checking each style's match-key list for a name or
 * an id. Module styles are then matched within the chosen page style. At each level a failed match
 * falls back to that level's default. Until a load succeeds, every style lookup returns null and
 * the flag getters return their fallbacks.
 */
package com.melsadex.join.homed.style;

import android.text.TextUtils;

import cn.melsadex.android.util.Logger;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.homed.util.JsonUtil;

import java.util.List;

public final class AppStyleHelper {
    public static String STYLE_CONFIG_URL = "http://config.example/homed/operator/internet/css/styleConfig.js";
    private static AppStyleHelper instance;

    /**
     * Shared by all callers. It stays null until a load succeeds, and a failed load leaves any
     * earlier value in place.
     */
    private static StyleConfigResp config;

    private AppStyleHelper() {
    }


    public static AppStyleHelper getInstance() {
        if (instance == null)
            instance = new AppStyleHelper();

        return instance;
    }

    public void loadConfig(final StyleLoadCallback callback) {
        JSONApiHelper.callJSONAPI(BaseApplication.instance,
                JSONApiHelper.CallbackType.NoCache,
                "asset:///styleConfig.json", null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            Logger.log("AppStyleHelper", "getLocalConfig resp is empty");
                            callback.onLoaded(false, null);
                        } else {
                            StyleConfigResp resp = JsonUtil.fromJson(response, StyleConfigResp.class);
                            if (resp == null) {
                                Logger.log("AppStyleHelper", "getLocalConfig resp is null");
                                callback.onLoaded(false, null);
                            } else {
                                // Stored before the callback, so the callback can already use the
                                // lookup methods.
                                config = resp;

                                callback.onLoaded(true, resp);
                            }
                        }
                    }
                });
    }

    public StyleConfigResp getConfig() {
        return config;
    }

    public HomePageStyleBean getRecommendStyle() {
        if (config == null) return null;

        return findStyleByName("推荐");
    }

    /**
     * Returns the first style, in list order, whose keys exactly equal name. An empty list or no
     * match returns the default style, which may itself be null.
     */
    public HomePageStyleBean findStyleByName(String name) {
        if (config == null) return null;

        if (config.getStyles() == null || config.getStyles().size() <= 0)
            return config.getDefaultStyle();

        for (HomePageStyleBean style : config.getStyles()) {
            if (containsValue(style.getMatchKeys(), name)) {
                return style;
            }
        }

        return config.getDefaultStyle();
    }

    public HomePageStyleBean findStyleByNameOrId(String name, int id) {
        if (config == null) return null;

        if (config.getStyles() == null || config.getStyles().size() <= 0)
            return config.getDefaultStyle();

        for (HomePageStyleBean style : config.getStyles()) {
            // The name is checked before the id within each style, so the first style matching
            // either one wins. The id is compared as text, for example 12 as "12".
            if (containsValue(style.getMatchKeys(), name)) {
                return style;
            }

            if (containsValue(style.getMatchKeys(), id + "")) {
                return style;
            }
        }

        return config.getDefaultStyle();
    }

    public HomePageModelStyleBean findModelStyle(String styleName, int styleId, String modelName, int modelId) {
        // A styleId of 0 uses the name-only lookup, so the key "0" is never tried for pages.
        HomePageStyleBean pageStyle = styleId == 0 ? findStyleByName(styleName) : findStyleByNameOrId(styleName, styleId);
        if (pageStyle == null) return null;

        if (pageStyle.getModelStyles() == null || pageStyle.getModelStyles().size() <= 0)
            return pageStyle.getDefaultModelStyle();

        for (HomePageModelStyleBean style : pageStyle.getModelStyles()) {
            if (containsValue(style.getMatchKeys(), modelName)) {
                return style;
            }

            if (containsValue(style.getMatchKeys(), modelId + "")) {
                return style;
            }
        }

        return pageStyle.getDefaultModelStyle();
    }

    public HomePageModelStyleBean findHomeModelStyle(String modelName, int modelId) {
        HomePageStyleBean pageStyle = getRecommendStyle();
        if (pageStyle == null) return null;

        if (pageStyle.getModelStyles() == null || pageStyle.getModelStyles().size() <= 0)
            return pageStyle.getDefaultModelStyle();

        for (HomePageModelStyleBean style : pageStyle.getModelStyles()) {
            if (containsValue(style.getMatchKeys(), modelName)) {
                return style;
            }

            // Unlike findModelStyle, a modelId of 0 is not compared here, so a key "0" cannot
            // match.
            if (modelId != 0 && containsValue(style.getMatchKeys(), modelId + "")) {
                return style;
            }
        }

        return pageStyle.getDefaultModelStyle();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null value matches a null entry.
     */
    private boolean containsValue(List<String> list, String value) {
        if (list == null || list.size() <= 0) return false;

        int len = list.size();
        for (int i = 0; i < len; i++) {
            String thisString = list.get(i);
            if (TextUtils.equals(thisString, value))
                return true;
        }

        return false;
    }

    public String getVersion() {
        // Returns "V2" when no config is loaded.
        return config == null ? "V2" : config.getVersion();
    }

    public boolean isInPrimaryList(String userName) {
        List<String> list = config == null ? null : config.getPrimaryList();
        // The match is exact and case-sensitive. A missing config or an empty list gives false.
        return list != null && list.size() > 0 && list.contains(userName);
    }

    public boolean isInSecondaryList(String userName) {
        List<String> list = config == null ? null : config.getSecondaryList();
        return list != null && list.size() > 0 && list.contains(userName);
    }

    public boolean isNotLogoStyle(){
        // True unless the header type equals "Logo" ignoring case. Also true when no config is
        // loaded.
        return config == null || !"Logo".equalsIgnoreCase(config.getHeaderType());
    }

    public interface StyleLoadCallback {
        void onLoaded(boolean success, StyleConfigResp config);
    }
}
