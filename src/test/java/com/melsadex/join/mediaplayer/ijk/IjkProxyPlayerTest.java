/*
 * Checks time-shift seeking on IjkProxyPlayer against the server that StandInServer starts on
 * loopback. The player is prepared on a timeshift URL, and the main looper runs until the player
 * reports a window start. A seek given as an absolute time must then land at its offset from that
 * start.
 */
package com.melsadex.join.mediaplayer.ijk;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IjkProxyPlayerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /** A wall-clock seek inside the time-shift window shows its offset from the window start. */
    @Test
    public void timeShiftSeekToAWallClockTime() throws Exception {
        IjkProxyPlayer player = new IjkProxyPlayer();
        player.setDataSource(AppConfig.slaveServerUrl + "stream?programid=4201&playtype=timeshift&playtoken=pt");
        player.prepareAsync();
        MainLooper.runUntil(() -> player.getStartTime() > 0);
        long windowStart = player.getStartTime();
        // The window the server reports spans one hour, which is 3600_000 ms from start to end.
        assertEquals(3600_000, player.getEndTime() - windowStart);

        player.seekTo(windowStart + 600_000);
        long position = player.getCurrentPosition();
        // A seek to windowStart + 600_000 passes for any position in [600_000, 610_000).
        assertTrue(position >= 600_000 && position < 610_000);
        player.release();
    }
}
