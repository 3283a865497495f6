// Stand-in for the EmotionKeyboard demo library (com.zejian.emotionkeyboard), which has no Maven
// coordinates: its shared-preferences helper, the two calls the app makes.
package com.zejian.emotionkeyboard.utils;

import android.content.Context;

public class SharedPreferencedUtils {
    private static final String FILE = "emotion_keyboard";

    public static void setInteger(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInteger(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
