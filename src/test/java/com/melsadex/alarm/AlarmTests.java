package com.melsadex.alarm;

import android.os.Looper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.MainLooper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the alarm tests share: a Homed token for the camera paths, and the clock. */
public final class AlarmTests {
    private AlarmTests() {
    }

    /** A guest token of the stand-in server, as the app gets one at start. */
    public static void homedGuest() throws Exception {
        AppConfig.accessToken = "";
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).login(null);
        MainLooper.runUntil(() -> !AppConfig.accessToken.isEmpty());
    }

    /** Lets the main looper's clock run on (for the screens' delayed steps). */
    public static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
