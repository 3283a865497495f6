package com.melsadex.join.homed.mobile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash logs in as a guest, shows its ad with the countdown, then opens the main
 * tabs; on them, Back once warns and Back again within three seconds exits and logs out. Opened
 * by a shared link ({@code ?id=&type=}), skipping the ad opens what the link names; a subject's link opens the
 * subject with its programmes on a cold start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theSplashOpensTheTabsAndBackTwiceExitsLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.runUntil(() -> Screens.texts(splash.findViewById(R.id.time)).contains("跳过广告"));
        Screens.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, AppConfig.loginState);

        assertEquals(3, Session.login("alice", "alice123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(-1, AppConfig.loginState);
    }

    /** The splash started by a shared link, its ad skipped: the splash ends, and the screen it opens. */
    private static Intent skipTheAdOf(String shared) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(shared));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Screens.runUntil(() -> Screens.texts(splash.findViewById(R.id.time)).contains("跳过广告"));
        splash.findViewById(R.id.time).performClick();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void skippingTheAdOpensTheSharedLink() throws Exception {
        Intent next = skipTheAdOf("homed://share?id=60011&type=8");
        assertEquals(ReadNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60011", next.getStringExtra("news_id"));
    }

    @Test
    public void aSharedSubjectLinkOpensTheSubjectWithItsProgrammes() throws Exception {
        SubjectInfoActivity subject = Robolectric.buildActivity(SubjectInfoActivity.class,
                skipTheAdOf("homed://share?id=80001&type=21")).setup().get();
        ListView grid = (ListView) subject.findViewById(R.id.HFreeListView);
        Screens.runUntil(() -> grid.getAdapter().getCount() > 0);
        assertTrue(Screens.texts(grid.getAdapter().getView(0, null, grid)).startsWith("更新至1集|太行山水 第1集|"));
    }
}
