package cn.melsadex.dlna_android_phone;

import cn.melsadex.android.util.Logger;

/**
 * The DLNA part's log: android.util.Log under one tag, written through the base library's Logger.
 */
public class AppLog {
    static final String TAG = "DLNA";

    public static void debug(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void info(String msg) {
        Logger.info(TAG, msg);
    }
}
