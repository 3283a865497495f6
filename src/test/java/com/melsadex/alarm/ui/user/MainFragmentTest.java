/*
 * Hosts MainFragment in a bare FragmentActivity and checks what it loads from the local server
 * once the Homed guest token and a logged-in user are set in AppConfig. It waits for the news list
 * and the alarm types, checks the first camera's name and the type count, then taps a news item
 * and checks that it opens as a news article.
 */
package com.melsadex.alarm.ui.user;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melsadex.alarm.AlarmTests;
import com.melsadex.alarm.InstantScroller;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older resident screen, hosted in an activity of its own: camera, alarm types and the news list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstantScroller.class)
public class MainFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void itShowsTheFirstCameraTheAlarmTypesAndTheNewsOfTheColumnWhichOpenAsArticles() throws Exception {
        AlarmTests.homedGuest();
        // The logged-in state, user id and phone are static AppConfig fields, set before the
        // fragment is created.
        AppConfig.loginState = 1;
        AppConfig.userId = 50001;
        AppConfig.phone = "13800000001";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainFragment screen = new MainFragment();
        // commitNow attaches the fragment at once, so its views exist before the wait below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // Both must be ready: two news items and an adapter on the alarm type list.
        MainLooper.runUntil(() -> screen.newsAdapter.getData().size() == 2 && screen.alarmTypeRecyclerView.getAdapter() != null);
        assertEquals("义井路口", screen.mMonitorName.getText().toString());
        assertEquals(4, screen.alarmTypeRecyclerView.getAdapter().getItemCount());

        // a tap on a news item opens it as a news article, through the app's router
        screen.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The start is read from the application's shadow, where the router's start is recorded,
        // rather than from the host activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadNewsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
