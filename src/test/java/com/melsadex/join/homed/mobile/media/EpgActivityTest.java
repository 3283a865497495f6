package com.melsadex.join.homed.mobile.media;

import android.content.Intent;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Look-back by day: a channel's guide opens on today with the day's programmes from the server. */
@RunWith(RobolectricTestRunner.class)
public class EpgActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theGuideShowsTheChannelAndTheDaysProgrammes() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        EpgActivity guide = Robolectric.buildActivity(EpgActivity.class, new Intent()
                .putExtra("channel_id", "4001").putExtra("channel_name", "综合频道")).setup().get();
        MainLooper.runUntil(() -> Screens.texts(guide.getWindow().getDecorView()).contains("晚间新闻"));
        assertTrue(Screens.texts(guide.getWindow().getDecorView()).startsWith("<|综合频道|"));
    }
}
