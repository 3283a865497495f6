/*
 * Opens VideoView_Movie with type 98 and a series_id, and MainLooper.runUntil waits for each
 * asynchronous result. Series 70001 plays its first episode under its name. Film 60003 opens as a
 * one-item series that has not been bought, so the screen shows a RemindFragment of type 3 in
 * remind_fragmentholder. The download control then opens no fragment tagged "download".
 */
package com.melsadex.join.homed.mobile.player;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD/series player: a series opens on its first episode and plays; a programme not bought asks to buy and is not downloaded. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aSeriesPlaysItsFirstEpisodeAndAnUnboughtProgrammeAsksToBuy() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        VideoView_Movie series = Robolectric.buildActivity(VideoView_Movie.class, new Intent()
                .putExtra("type", 98).putExtra("series_id", "70001").putExtra("action_param", 13)).setup().get();
        VideoSurface surface = (VideoSurface) series.findViewById(R.id.videoview_video);
        // Playback starts only after the series details load, so the test waits on isPlaying.
        MainLooper.runUntil(surface::isPlaying);
        assertEquals("大江大河", ((TextView) series.findViewById(R.id.video_name)).getText().toString());

        // a film opens as a series of itself
        VideoView_Movie unpaid = Robolectric.buildActivity(VideoView_Movie.class, new Intent()
                .putExtra("type", 98).putExtra("series_id", "60003").putExtra("action_param", 14L)).setup().get();
        // The remind fragment is added only after the server answers, so the test waits for it
        // before reading it.
        MainLooper.runUntil(() -> unpaid.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder) != null);
        Fragment remind = unpaid.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        assertTrue(remind instanceof RemindFragment);
        // Type 3 is the remind type this screen shows for the programme that was not bought.
        assertEquals(3, ((RemindFragment) remind).getRemindType());
        // nor is it downloaded: its detail gives no rates, and 下载 opens no picker
        unpaid.findViewById(R.id.download).performClick();
        // idle() runs every pending main-looper task, so any fragment the click would commit is
        // added before the null check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(unpaid.getSupportFragmentManager().findFragmentByTag("download"));
    }

}
