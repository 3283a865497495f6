package com.melsadex.join.homed.mobile.news;

import android.content.Intent;

import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** News: an article opens with its title and source from the server, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ReadNewsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void anArticleOpensWithItsComments() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        ReadNewsActivity news = Robolectric.buildActivity(ReadNewsActivity.class, new Intent().putExtra("news_id", "60012")).setup().get();
        // the title and source, then the comments (none yet: the prompt to write the first)
        Screens.runUntil(() -> Screens.texts(news.getWindow().getDecorView()).contains("天气预报|阳泉台"));
        Screens.runUntil(() -> Screens.texts(news.getWindow().getDecorView()).contains("发表第1条评论"));
    }
}
