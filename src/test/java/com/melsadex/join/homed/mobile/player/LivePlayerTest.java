package com.melsadex.join.homed.mobile.player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live player: a channel opens with its name and plays its live stream. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aChannelPlaysLive() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoView_TV player = Robolectric.buildActivity(VideoView_TV.class, new Intent()
                .putExtra("type", 1).putExtra("channelid", "4001").putExtra("action_param", 22L)).setup().get();
        VideoSurface surface = (VideoSurface) player.findViewById(R.id.videoview_video);
        Screens.runUntil(surface::isPlaying);
        assertEquals("综合频道", ((TextView) player.findViewById(R.id.channel_name)).getText().toString());
    }
}
