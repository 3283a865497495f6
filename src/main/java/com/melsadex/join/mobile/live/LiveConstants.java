/*
 * Gathers the live module's shared lookup tables and switches: category names with their ids,
 * viewer-count steps, report reasons and room types. It also builds URLs from
 * AppConfig.slaveServerUrl and a notice text from a string resource. Arrays that belong together
 * are matched by position, so an entry added to one array needs a matching entry in its partner.
 */
package com.melsadex.join.mobile.live;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;

public class LiveConstants {
    /**
     * This field is not final and is read each time the notice is built, so a later change shows
     * up in notices built after it.
     */
    public static String cityName = "示例城市";

    public static final String[] categoryNames = new String[]{
            "才艺", "游戏", "好声音", "娱乐", "户外", "其他"
    };

    /**
     * Pairs by index with categoryNames; for example "14000003" sits at index 2, which is "好声音".
     */
    public static final String[] categoryIds = new String []{
            "14000001", "14000002", "14000003", "14000004", "14000005", "14000006"
    };


    public static final String[] viewerCountLabels = new String[]{
            "1w", "5w", "10w"
    };

    /**
     * Pairs by index with viewerCountLabels, so "5w" at index 1 means 50000.
     */
    public final static int[] viewerCounts = new int[]{
                10000, 50000, 100000
    };

    public static String liveTypeIdOne = "10101";
    public static String liveTypeIdTwo = "10102";
    public static String coverImageName = "640x338.jpg";

    public static final String[] reportReasons = new String[] {
            "言语低俗","色情直播","政治敏感直播","直播诈骗垃圾信息","其他"
    };

    /**
     * The path is appended to slaveServerUrl with no separator added, so that base decides whether
     * a slash comes before "playurl".
     */
    public static String getPlayUrlApi() {
        return AppConfig.slaveServerUrl + "playurl";
    }


    public static String getSystemNoticeContent() {
        // The string resource is used as a format pattern, with cityName as its only argument.
        String content =  BaseApplication.instance.getResources().getString(R.string.system_notice_content);
        return String.format(content, cityName);
    }

    /**
     * An id that is unknown or null matches nothing and leaves the index at 0, so for example
     * "99999999" returns "才艺", the first name.
     */
    public static String getCategoryNameById(String categoryId){
        int id = 0;
        for (int i = 0; i < categoryIds.length; ++i){
            if (categoryIds[i].equals(categoryId)) {
                id = i;
                break;
            }
        }
        return categoryNames[id];
    }

    /**
     * This uses the same fallback to 0, so a result of 0 can mean either the first category or an
     * id that was not found.
     */
    public static int getCategoryIndexById(String categoryId){
        int id = 0;
        for (int i = 0; i < categoryIds.length; ++i){
            if (categoryIds[i].equals(categoryId)) {
                id = i;
                break;
            }
        }

        return id;
    }

    // Share switches: the share button, and the QQ and WeChat targets it offers.
    public static boolean qqShareEnabled = false;
    public static boolean wechatShareEnabled = false;
    public static boolean extraShareEnabled = false;
    public static boolean shareEnabled = true;

    /** "Start live" asks for the code of ConfirmBoPasswordDialog first. */
    public static boolean requirePassword = false;
    /** The real-name form asks for an invite code. */
    public static boolean needInviteCode = false;

    /**
     * Room types offered with the anchor application; businessTypes pairs by index with
     * roomTypeNames and is sent with requestCertification.
     */
    public static final String[] roomTypeNames = new String[]{
            "个人直播", "机构直播"
    };
    public static final int[] businessTypes = new int[]{
            1, 2
    };


    /**
     * For category "14000001" the result is slaveServerUrl followed by
     * "httpdocsup/ius/cover/14000001/640x338.jpg"; no slash is inserted after the base.
     */
    public static String buildCoverUrl(String categoryId) {
        return String.format("%shttpdocsup/ius/cover/%s/%s", AppConfig.slaveServerUrl, categoryId, coverImageName);
    }
}
