package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.UrlUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson model of a "poster_list" object:
 * {"dir": base url, "list": {"246x138": "a.jpg|b.jpg", ...}, "realtime_list": {...}, "singer_icon": "..."}.
 * "list" maps a size (or, for a series' video_poster_list, a video id) to one or more file names
 * under dir; "realtime_list" does the same for the live snapshots of a channel. A name that is a
 * full http(s) url is used as it is. As in NewsInfoObject, the host of the built url is swapped
 * for AppConfig.replacementHost through UrlUtil.replaceDomainAndPort.
 * Every getter returns "" when nothing fits, never null.
 */
public class PosterList implements Serializable {

    private static final Pattern SIZE = Pattern.compile("(\\d{1,5})x(\\d{1,5})$");

    @Expose
    @SerializedName("dir")
    private String dir;
    @Expose
    @SerializedName("list")
    private Map<String, String> list;
    @Expose
    @SerializedName("realtime_list")
    private Map<String, String> realtime_list;
    @Expose
    @SerializedName("singer_icon")
    private String singer_icon;

    /** The default poster: the first one the server lists. */
    public String getPostUrl() {
        return firstUrl(list);
    }

    /** The poster stored under a size ("246x138") or a video id; "" when there is none. */
    public String getPostUrl(String key) {
        return urlOf(list, key);
    }

    /** The poster of exactly this size; "" when there is none. */
    public String getPostUrlBySize(String size) {
        return urlOf(list, size);
    }

    /**
     * The poster of this size, else the one whose shape comes nearest (aspect ratio first, then
     * area), else the default poster.
     */
    public String getFitPostUrl(String size) {
        String url = urlOf(list, size);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        String key = nearestKey(list, size);
        if (key != null) {
            return urlOf(list, key);
        }
        return getPostUrl();
    }

    /** The default live snapshot of a channel. */
    public String getRealtimePostUrl() {
        return firstUrl(realtime_list);
    }

    /** The live snapshot of exactly this size; "" when there is none. */
    public String getRealtimePostUrlBySize(String size) {
        return urlOf(realtime_list, size);
    }

    public String getSingerIcon() {
        return buildUrl(singer_icon);
    }

    private String firstUrl(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        for (String key : map.keySet()) {
            String url = urlOf(map, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return "";
    }

    private String urlOf(Map<String, String> map, String key) {
        if (map == null || key == null) {
            return "";
        }
        return buildUrl(map.get(key));
    }

    // 一个尺寸对应多张图片时取第一张
    private String buildUrl(String names) {
        if (TextUtils.isEmpty(names)) {
            return "";
        }
        String name = names.contains("|") ? names.split("\\|")[0] : names;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String url;
        if (name.startsWith("http://") || name.startsWith("https://")) {
            url = name;
        } else if (!TextUtils.isEmpty(dir)) {
            url = dir.endsWith("/") || name.startsWith("/") ? dir + name : dir + "/" + name;
        } else {
            url = name;
        }
        return UrlUtil.replaceDomainAndPort(AppConfig.replacementHost, url);
    }

    private static String nearestKey(Map<String, String> map, String size) {
        int[] wanted = parseSize(size);
        if (map == null || wanted == null) {
            return null;
        }
        double wantedRatio = (double) wanted[0] / wanted[1];
        long wantedArea = (long) wanted[0] * wanted[1];
        String best = null;
        double bestRatioDiff = 0;
        long bestAreaDiff = 0;
        for (String key : map.keySet()) {
            int[] have = parseSize(key);
            if (have == null || TextUtils.isEmpty(map.get(key))) {
                continue;
            }
            double ratioDiff = Math.abs((double) have[0] / have[1] - wantedRatio);
            long areaDiff = Math.abs((long) have[0] * have[1] - wantedArea);
            if (best == null || ratioDiff < bestRatioDiff
                    || (ratioDiff == bestRatioDiff && areaDiff < bestAreaDiff)) {
                best = key;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }

    private static int[] parseSize(String size) {
        if (size == null) {
            return null;
        }
        Matcher m = SIZE.matcher(size);
        if (!m.find()) {
            return null;
        }
        int w = Integer.parseInt(m.group(1));
        int h = Integer.parseInt(m.group(2));
        return w > 0 && h > 0 ? new int[]{w, h} : null;
    }
}
