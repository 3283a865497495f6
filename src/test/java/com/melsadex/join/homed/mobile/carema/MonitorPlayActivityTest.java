/*
 * Robolectric test that logs in as alice and opens MonitorPlayActivity for channel 9101, waiting
 * until its video view plays and checking the channel name found for it.
 */
package com.melsadex.join.homed.mobile.carema;

import android.content.Intent;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Watching a surveillance camera: its channel is looked up and its live stream played. */
@RunWith(RobolectricTestRunner.class)
public class MonitorPlayActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theCamerasLiveStreamPlays() throws Exception {
        // The camera's channel is looked up in alice's session, so the login comes first.
        assertEquals(3, Session.login("alice", "alice123"));
        MonitorPlayActivity camera = Robolectric.buildActivity(MonitorPlayActivity.class,
                new Intent().putExtra("channelid", "9101")).setup().get();
        // The activity's videoView field is read directly and polled until playback starts.
        MainLooper.runUntil(() -> camera.videoView.isPlaying());
        // The name is filled in from the channel lookup, not from the intent.
        assertEquals("小区大门", camera.channelName);
    }
}
