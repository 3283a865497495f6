/*
 * Opens the older replay screen as bob with only anchor 50001's id and answers its dialog with the
 * right button. It passes once the app's VideoSurface reports playing; there is no assert beyond
 * that wait.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The older replay screen (the app's own player) that the live demo opens with the anchor id alone. */
@RunWith(RobolectricTestRunner.class)
public class VideoLookBackActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theAnchorsNewestEventPlaysOnTheAppsPlayer() throws Exception {
        LiveSignIn.as("bob", "bob123");
        Intent replay = new Intent(RuntimeEnvironment.getApplication(), VideoLookBackActivity.class)
                .putExtra("anchor_user_id", "50001");
        VideoLookBackActivity activity = Robolectric.buildActivity(VideoLookBackActivity.class, replay).setup().get();
        // The dialog appears by itself once the screen starts; no click here triggers it.
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_rightbtn).performClick();
        VideoSurface player = (VideoSurface) activity.findViewById(R.id.bo_video_surface);
        MainLooper.runUntil(player::isPlaying);
    }
}
