/*
 * Opens the programme guide for channel 4001 (综合频道), waits until today's listing shows 晚间新闻, and
 * checks that the screen's text starts with the channel name. It then takes the second page of the
 * day pager, waits for its list, and checks that its first programme starts at the day-start
 * offset TimeUtil gives for that page's index. Tapping that programme must start the TV player
 * with type 5.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.view.ViewGroup;

import cn.melsadex.android.widget.BucketAdapter;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_TV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Look-back by day: a channel's guide opens on today with the day's programmes; a past one plays back. */
@RunWith(RobolectricTestRunner.class)
public class EpgActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theGuideShowsTheChannelAndAPastProgrammePlaysBack() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        EpgActivity guide = Robolectric.buildActivity(EpgActivity.class, new Intent()
                .putExtra("channel_id", "4001").putExtra("channel_name", "综合频道")).setup().get();
        MainLooper.runUntil(() -> Screens.texts(guide.getWindow().getDecorView()).contains("晚间新闻"));
        // The screen's text must start with "<" and then the channel name passed in the intent.
        assertTrue(Screens.texts(guide.getWindow().getDecorView()).startsWith("<|综合频道|"));
        // yesterday's page: every programme is past
        EventListFragment days = (EventListFragment) guide.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        EventListPageFragment yesterday = (EventListPageFragment) days.getChildFragmentManager().getFragments().get(1);
        // The page's list fills separately from today's page, so the test waits for it to have
        // rows.
        Screens.runUntil(() -> yesterday.listView.getChildCount() > 0);
        // the day opens with the programme that starts at its midnight
        EventListObject.EventListItem first = (EventListObject.EventListItem) ((BucketAdapter<?>) yesterday.listView.getAdapter()).getItems().get(0);
        // The expected start is derived from the page's own index, so the check does not depend on
        // the current date.
        assertEquals(TimeUtil.getDayStartOffset(yesterday.index), first.getStart_time());
        // The first list row is a group whose first child is the first cell; the cell's first
        // child is the view that is tapped.
        ViewGroup firstCell = (ViewGroup) ((ViewGroup) yesterday.listView.getChildAt(0)).getChildAt(0);
        firstCell.getChildAt(0).performClick();
        Intent opened = Screens.nextStarted(guide);
        assertEquals(VideoView_TV.class.getName(), opened.getComponent().getClassName());
        // Type 5 is the player type the test expects when a past programme is played back.
        assertEquals(5, opened.getIntExtra("type", 0));
    }
}
