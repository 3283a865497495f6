package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

/**
 * What a player screen holds while it plays: the screen kept on and the audio focus. init takes
 * them for the activity, destroy gives them back (and does nothing for an activity that never
 * took them).
 */
public final class PlayerInit {
    private static Activity owner;
    private static final AudioManager.OnAudioFocusChangeListener FOCUS = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private PlayerInit() {
    }

    /** Lets go of an earlier player screen's hold, if it is still there. */
    public static void prepare() {
        if (owner != null) {
            destroy(owner);
        }
    }

    public static void init(Activity activity) {
        owner = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.requestAudioFocus(FOCUS, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static void destroy(Activity activity) {
        if (owner != activity) {
            return;
        }
        owner = null;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.abandonAudioFocus(FOCUS);
        }
    }

    /** Whether a player screen holds the screen and the audio now. */
    public static boolean isHeld() {
        return owner != null;
    }
}
