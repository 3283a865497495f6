/*
 * Provides static wrappers over android.util.Log, each mapping to one Log level. Single-message
 * forms pass the text through String.valueOf, so a null message is logged as the text "null". The
 * varargs forms debug, log and print join their arguments with join and log under DEFAULT_TAG.
 */
package cn.melsadex.android.util;

import android.util.Log;

/**
 * Static log helper over android.util.Log. The one-argument and Object... forms use DEFAULT_TAG;
 * Object... arguments are joined with spaces into one message.
 */
public class Logger {
    public static final String DEFAULT_TAG = "melsadex";

    /**
     * Debug level with DEFAULT_TAG; log(Object...) does exactly the same.
     */
    public static void debug(Object... msgs) {
        Log.d(DEFAULT_TAG, join(msgs));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same output as debug(Object...): Log.d under DEFAULT_TAG.
     */
    public static void log(Object... msgs) {
        Log.d(DEFAULT_TAG, join(msgs));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Unlike debug and log, this writes at info level.
     */
    public static void print(Object... msgs) {
        Log.i(DEFAULT_TAG, join(msgs));
    }

    /**
     * Each argument is turned into text and separated by single spaces; for example join("a", 1,
     * null) gives "a 1 null". No arguments give "", and a null array gives "null".
     */
    private static String join(Object... msgs) {
        if (msgs == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(msgs[i]);
        }
        return sb.toString();
    }
}
