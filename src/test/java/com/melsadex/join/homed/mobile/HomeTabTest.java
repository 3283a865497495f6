package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home tab: its module grid from the operator's web config, the news section of the config's header module and
 * the ad slots;
 * the channel tab's columns: the live column's channels, the music column's songs.
 */
@RunWith(RobolectricTestRunner.class)
// a tall phone: the news section is below the module grid
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTabTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theHomeTabShowsTheConfiguredModulesAndTheirNews() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.runUntil(() -> Screens.texts(main.findViewById(R.id.fragment_holder)).contains("直播|点播|回看|资讯|"));
        Screens.runUntil(() -> Screens.texts(main.findViewById(R.id.fragment_holder)).contains("阳泉新闻|12-15|"));
        // the ad slots: the last one's picture opens in the image viewer
        Screens.runUntil(() -> main.findViewById(R.id.img_ad_bottom_right) != null
                && main.findViewById(R.id.img_ad_bottom_right).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.img_ad_bottom_right).performClick();
        Intent picture = Screens.nextStarted(main);
        assertEquals(ImageScaleActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("url").endsWith("/poster/gallery/5.png"));
    }

    @Test
    public void theChannelTabsColumnsShowTheirChannelsAndSongs() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.titlebar_textview1).performClick();
        ViewPager columns = (ViewPager) main.findViewById(R.id.viewPager);
        Screens.runUntil(() -> columns.getAdapter() != null && columns.getAdapter().getCount() > 1);
        column(columns, "直播");
        Screens.runUntil(() -> Screens.texts(columns).contains("综合频道|"));
        // the music column's songs: a tap opens the music player on the song
        column(columns, "音乐");
        View[] song = new View[1];
        Screens.runUntil(() -> (song[0] = Screens.shown(columns, "晴天")) != null);
        while (!song[0].hasOnClickListeners()) {
            song[0] = (View) song[0].getParent();
        }
        song[0].performClick();
        Intent player = Screens.nextStarted(main);
        assertEquals("com.melsadex.mobile.music.ui.MusicPlayerActivity", player.getComponent().getClassName());
        assertEquals("7001", player.getStringExtra("musicid"));
    }

    private static void column(ViewPager columns, String name) {
        int i = 0;
        while (!name.contentEquals(columns.getAdapter().getPageTitle(i))) {
            i++;
        }
        columns.setCurrentItem(i);
    }
}
