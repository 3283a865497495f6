package com.zejian.emotionkeyboard.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the zejian emotion keyboard's EmotionUtils (no Maven coordinates): the emotion
 * names the panel offers and the picture of each. An emotion is sent as its name, e.g. "[微笑]".
 */
public class EmotionUtils {
    /** The classic emotion set; the only type this stand-in has. */
    public static final int EMOTION_CLASSIC_TYPE = 1;

    private static final Map<String, Integer> EMOTIONS = new LinkedHashMap<>();

    static {
        EMOTIONS.put("[微笑]", android.R.drawable.star_on);
        EMOTIONS.put("[大笑]", android.R.drawable.btn_star_big_on);
        EMOTIONS.put("[鼓掌]", android.R.drawable.ic_menu_add);
        EMOTIONS.put("[点赞]", android.R.drawable.ic_menu_upload);
        EMOTIONS.put("[爱心]", android.R.drawable.ic_menu_myplaces);
        EMOTIONS.put("[惊讶]", android.R.drawable.ic_dialog_alert);
        EMOTIONS.put("[难过]", android.R.drawable.ic_menu_close_clear_cancel);
        EMOTIONS.put("[再见]", android.R.drawable.ic_menu_revert);
    }

    /** The names in panel order. */
    public static Map<String, Integer> getEmojiMap(int type) {
        return Collections.unmodifiableMap(EMOTIONS);
    }

    /** The drawable of an emotion name, or 0 when the text is no emotion of this type. */
    public static int getImgByName(int type, String name) {
        Integer res = type == EMOTION_CLASSIC_TYPE ? EMOTIONS.get(name) : null;
        return res == null ? 0 : res;
    }

    /** Whether the whole text is one emotion name. */
    public static boolean isEmotion(String text) {
        return text != null && EMOTIONS.containsKey(text);
    }
}
