/*
 * Hosts BoPageFragment in a bare FragmentActivity and checks its banner and section list once the
 * column data arrive. The list must hold five rows and the banner two pages. A tap on the
 * game-category room must start the dispatcher for room 4208000030 with status 0.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live-show home tab: a banner of the column's rooms over one section per category. */
@RunWith(RobolectricTestRunner.class)
public class BoPageFragmentTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theBannerAndTheCategorySectionsListTheRooms() throws Exception {
        LiveSignIn.as("bob", "bob123");
        LiveSignIn.loadColumns();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BoPageFragment tab = new BoPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The tab is marked as visible to the user, as a pager does when the tab is selected.
        tab.setUserVisibleHint(true);

        // banner, then per category (才艺, 游戏) a header and its one room
        MainLooper.runUntil(() -> tab.sectionAdapter != null && tab.sectionAdapter.getCount() == 5);
        ViewPager banner = (ViewPager) tab.getView().findViewById(R.id.pager);
        // The banner's page count is read through LoopPagerAdapter.getRealCount and matches the
        // two rooms of the column.
        assertEquals(2, ((com.melsadex.join.homed.mobile.widget.LoopPagerAdapter) banner.getAdapter()).getRealCount());
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        // Row 4 is the room under the second category: row 0 is the banner, rows 1 and 2 are the
        // first header and its room, and rows 3 and 4 are the second.
        View gameRoom = tab.sectionAdapter.getView(4, null, list);
        assertEquals("周末开黑", ((TextView) gameRoom.findViewById(R.id.tv_title)).getText().toString());
        gameRoom.performClick();
        Intent room = shadowOf(host).getNextStartedActivity();
        assertEquals("4208000030", room.getStringExtra("EXTRA_ROOM_ID"));
        assertEquals(0, room.getIntExtra("EXTRA_ROOM_STATUS", -1));
    }
}
