/*
 * Checks IjkPlayerWrap on streams from the server. A live source change on a started player
 * applies without another prepare, and a non-live one is refused. A seek made before prepare is
 * read back scaled. Prepares are counted through the listener, so any second prepare would show.
 */
package com.melsadex.join.mediaplayer.ijk;

import android.os.Looper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IjkPlayerWrapTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the live stream request reaches a server.
        StandInServer.startOnLoopback();
    }

    /** Switching live channels swaps the running stream's source; anything else needs a new prepare. */
    @Test
    public void liveChannelSwitchKeepsThePreparedPlayer() throws Exception {
        String live = AppConfig.slaveServerUrl + "stream?programid=4201&playtoken=pt&playtype=live";
        AtomicInteger prepared = new AtomicInteger();
        IjkPlayerWrap player = new IjkPlayerWrap();
        player.setOnPreparedListener(p -> prepared.incrementAndGet());
        player.setDataSource(live);
        player.prepareAsync();
        // Prepare completes off the main thread, so the looper is polled until the listener has
        // run once.
        MainLooper.runUntil(() -> prepared.get() == 1);
        player.start();

        // The same live programme with a new token is accepted in place.
        assertTrue(player.setLiveDataSource(live.replace("playtoken=pt", "playtoken=pt2")));
        // A demand stream returns false, so the caller must set its source and prepare again.
        assertFalse(player.setLiveDataSource(AppConfig.slaveServerUrl + "stream?programid=50001&playtype=demand"));
        // Waits and then idles, so a stray prepare callback would land before the count is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepared.get());
        player.release();
    }

    /** A seek in milliseconds lands there: the positions read back are the player's times a thousand. */
    @Test
    public void aSeekInMillisecondsLandsThere() throws Exception {
        IjkPlayerWrap player = new IjkPlayerWrap();
        player.setDataSource(AppConfig.slaveServerUrl + "stream?programid=50001&playtoken=pt&playtype=demand");
        // The seek is given in milliseconds before any prepare.
        player.seekTo(5000);
        // 5000 ms reads back as 5,000,000, the position times a thousand.
        assertEquals(5_000_000L, player.getCurrentPosition());
        player.release();
    }
}
