// Stand-in for the native homed player library (libipanel_homed_player_jni), whose JNI functions
// are bound to com.melsadex.join.homed.media.MProtocol; the library is the set-top-box vendor's and
// is not to be had. It takes the place of MProtocol's native methods wherever the app runs (under
// Robolectric: robolectric.properties names this shadow and instruments the package, which also
// makes System.loadLibrary a no-op). A renderer, so a plain stand-in: it decodes and shows nothing,
// reports the stream prepared once it is opened (event 5202), keeps a playing clock for the
// elapsed time, and reports completion (5210) when a look-back programme (starttime and endtime
// in its URL, yyyyMMddHHmmss) has played to its end. A time-shift stream (playtype=timeshift) has a
// window from its starttime (yyyyMMddHHmmss, local time) to now; its clock is the time shown
// there, and a seek to a second within the window goes there (the wall clock is read with
// Instant: this package is instrumented, and Robolectric gives it its own System time). Written
// from MProtocol's calls.
package com.melsadex.join.homed.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;

@Implements(className = "com.melsadex.join.homed.media.MProtocol", isInAndroidSdk = false)
public class ShadowMProtocol {
    private static final int PREPARED = 5202;
    private static final int COMPLETED = 5210;

    // One native player for the process, as in the library (its open is static).
    private static int peers;
    private static Object callbackRef;
    private static String url;
    private static boolean playing;
    private static long elapsedMs;
    private static long playingSince;
    private static long durationSeconds;
    private static long tstvStart;
    private static Handler handler;

    @Resetter
    public static void reset() {
        peers = 0;
        callbackRef = null;
        url = null;
        playing = false;
        elapsedMs = 0;
        durationSeconds = 0;
        tstvStart = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Implementation
    protected int native_init(WeakReference<?> weakThis) {
        callbackRef = weakThis;
        return ++peers;
    }

    @Implementation
    protected static void native_open(String streamUrl, Surface surface, int openMode) {
        url = streamUrl;
        playing = false;
        elapsedMs = 0;
        durationSeconds = lookbackSeconds(streamUrl);
        tstvStart = timeshiftStart(streamUrl);
        event(PREPARED);
    }

    @Implementation
    protected boolean native_play(int speed) {
        if (!playing) {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
        }
        scheduleCompletion();
        return true;
    }

    @Implementation
    protected boolean native_pause() {
        elapsedMs = elapsed();
        playing = false;
        return true;
    }

    @Implementation
    protected boolean native_seek(String seconds) {
        long to = Long.parseLong(seconds);
        elapsedMs = (tstvStart > 0 && to >= tstvStart ? to - tstvStart : to) * 1000;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        return true;
    }

    @Implementation
    protected boolean native_stop(int peer) {
        playing = false;
        return true;
    }

    @Implementation
    protected boolean native_close() {
        playing = false;
        url = null;
        return true;
    }

    @Implementation
    protected void native_exit(int peer) {
        playing = false;
    }

    @Implementation
    protected boolean native_fastForward(int speed) {
        return false;
    }

    @Implementation
    protected boolean native_backForward(int speed) {
        return false;
    }

    @Implementation
    protected boolean native_set(int property, int value) {
        return false;
    }

    /** Properties as the library answers them: decimal text, times in seconds. */
    @Implementation
    protected String native_get(int property) {
        switch (property) {
            case 7: // duration
                return Long.toString(durationSeconds);
            case 8: // elapsed
                return Long.toString(elapsed() / 1000);
            case 9: // time-shift window start
                return Long.toString(tstvStart);
            case 10: // its end
                return Long.toString(tstvStart > 0 ? Instant.now().getEpochSecond() : 0);
            case 5003: // the time shown
                return Long.toString(tstvStart > 0 ? tstvStart + elapsed() / 1000 : 0);
            default:
                return "0";
        }
    }

    private static long elapsed() {
        return playing ? elapsedMs + SystemClock.uptimeMillis() - playingSince : elapsedMs;
    }

    private static long timeshiftStart(String streamUrl) {
        try {
            Uri uri = Uri.parse(streamUrl);
            return "timeshift".equals(uri.getQueryParameter("playtype")) ? compactSeconds(uri.getQueryParameter("starttime")) : 0;
        } catch (RuntimeException | ParseException e) {
            return 0;
        }
    }

    private static long lookbackSeconds(String streamUrl) {
        try {
            Uri uri = Uri.parse(streamUrl);
            return compactSeconds(uri.getQueryParameter("endtime")) - compactSeconds(uri.getQueryParameter("starttime"));
        } catch (RuntimeException | ParseException e) {
            return 0;
        }
    }

    /** A time of the stream's URL, yyyyMMddHHmmss in local time as the app writes it, in epoch seconds. */
    private static long compactSeconds(String time) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime() / 1000;
    }

    private static void scheduleCompletion() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacksAndMessages(null);
        if (!playing || durationSeconds <= 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playing && elapsed() >= durationSeconds * 1000) {
                    playing = false;
                    elapsedMs = durationSeconds * 1000;
                    event(COMPLETED);
                }
            }
        }, Math.max(0, durationSeconds * 1000 - elapsed()));
    }

    private static void event(int what) {
        try {
            Class<?> protocol = Class.forName("com.melsadex.join.homed.media.MProtocol");
            ReflectionHelpers.callStaticMethod(protocol, "native_callback",
                    ClassParameter.from(Object.class, callbackRef),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, what),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(String.class, url));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
