package com.melsadex.join.homed.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mine: the theme picked on the theme page (my centre's 主题选择) is kept for the account and themes the next screen. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSetTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void thePickedThemeIsKeptAndAppliedOnTheNextScreen() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        assertEquals(0, AppConfig.currentTheme);
        Activity picker = Screens.myCentreRow("主题选择");
        ViewPager pager = (ViewPager) picker.findViewById(R.id.theme_viewpager);
        Screens.runUntil(() -> pager.findViewWithTag(3) != null);
        ((View) pager.findViewWithTag(3).getParent()).findViewById(R.id.color).performClick();
        picker.findViewById(R.id.title_right).performClick();
        // the page tells the server (its answer is logged) and closes
        Screens.runUntil(() -> picker.isFinishing() && !ShadowLog.getLogsForTag("ThemeSetFragment").isEmpty());

        // the server keeps it: the next login themes the app with it
        AppConfig.currentTheme = 0;
        assertEquals(3, Session.login("alice", "alice123"));
        assertEquals(3, AppConfig.currentTheme);
        Activity next = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 110)).setup().get();
        assertEquals(R.style.AppTheme3, (int) shadowOf(next).callGetThemeResId());
    }
}
