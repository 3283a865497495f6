package com.melsadex.join.homed.mobile.log;

/**
 * The app's log helper: the base library's Logger, plus the few forms only this package's callers
 * use.
 */
public class Logger extends cn.melsadex.android.util.Logger {

    public static void warn(String msg) {
        warn(DEFAULT_TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logError(String msg) {
        error(msg);
    }
}
