/*
 * Opens streams on a VideoSurface whose listeners log the prepared player and each completion,
 * then steps the main looper through time. A look-back programme is expected on HomedPlayer and a
 * VOD stream on IjkProxyPlayer. Both must play to their end and report completion exactly once.
 * events is shared by both listeners and read by index.
 */
package com.melsadex.join.mediaplayer;

import android.net.Uri;
import android.os.Looper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.media.HomedPlayer;
import com.melsadex.join.mediaplayer.ijk.IjkProxyPlayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player view picks a back-end for each stream and plays it. */
@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the stream requests reach a server.
        StandInServer.startOnLoopback();
    }

    private final List<Object> events = new ArrayList<>();

    /**
     * On prepared, the player object is logged and playback starts at once; the value 3 passed
     * with the URI is not checked here.
     */
    private VideoSurface open(String query) {
        final VideoSurface surface = new VideoSurface(RuntimeEnvironment.getApplication());
        surface.setOnPreparedListener(player -> {
            events.add(player);
            surface.start();
        });
        surface.setOnCompletionListener(player -> events.add("completed"));
        surface.setVideoURI(Uri.parse(AppConfig.slaveServerUrl + "stream?" + query), 3);
        return surface;
    }

    @Test
    public void playsALookBackProgrammeToItsEndOnTheNativePlayer() {
        // starttime and endtime are one minute apart, so the duration is 60000 ms.
        VideoSurface surface = open("programid=4201&playtype=lookback&playtoken=pt&starttime=20261216100000&endtime=20261216100100");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.get(0) instanceof HomedPlayer);
        assertTrue(surface.isPlaying());

        // 30 s of looper time moves the position to 30000 with no completion logged yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(30000, surface.getCurrentPosition());
        assertEquals(60000, surface.getDuration());
        assertEquals(1, events.size());

        // Another 31 s takes playback past its 60 s end and logs the completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("completed", events.get(1));
    }

    @Test
    public void playsAVodStreamThroughTheLocalProxyToItsEnd() throws Exception {
        VideoSurface surface = open("programid=50001&playtype=demand&playtoken=pt");
        // Preparation finishes off the main looper, so the looper is polled until the player is
        // logged.
        MainLooper.runUntil(() -> events.size() == 1);
        assertTrue(events.get(0) instanceof IjkProxyPlayer);

        // read at once, but played for its length
        Thread.sleep(500);
        // 60 s is half of the 120 s stream, so playback must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(surface.isPlaying());
        assertEquals(1, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Completion may arrive after the idle ends, so it is awaited.
        MainLooper.runUntil(() -> events.size() == 2);
        assertEquals("completed", events.get(1));
        assertEquals(120000, ((IjkProxyPlayer) events.get(0)).getDuration());
    }
}
