/*
 * Builds BoProgramListActivity for column 14000002 and checks that taps on its header filter rows
 * make it reload the programme list from the server. firstTitle waits until the adapter holds an
 * expected number of items and then reads the first name. tap finds a filter row by its tag and
 * calls the activity's filter listener directly, as a tap on that item would.
 */
package com.melsadex.join.mobile.live;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.ProgramListObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The programme grid of the live column: its sub-category and sort filters ask the server again. */
@RunWith(RobolectricTestRunner.class)
public class BoProgramListActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * The wait needs exactly count items, so a list that is still being refilled is not read
     * early.
     */
    private static String firstTitle(BoProgramListActivity grid, int count) throws Exception {
        MainLooper.runUntil(() -> grid.programAdapter.getData().size() == count);
        List<ProgramListObject.ProgramListItem> rooms = grid.programAdapter.getData();
        return rooms.get(0).getName();
    }

    private static void tap(BoProgramListActivity grid, int filterType, int position) {
        // Filter rows are tagged tag_filter_recyclerView_ followed by the filter type, for example
        // type 101 gives tag_filter_recyclerView_101.
        RecyclerView row = (RecyclerView) grid.headerLayout.findViewWithTag("tag_filter_recyclerView_" + filterType);
        grid.filterClickListener.onItemClick((BaseQuickAdapter) row.getAdapter(), row, position);
    }

    @Test
    public void aSubCategoryAndASortOrderChangeTheRoomsShown() throws Exception {
        LiveSignIn.as("bob", "bob123");
        LiveSignIn.loadColumns();
        BoProgramListActivity grid = Robolectric.buildActivity(BoProgramListActivity.class,
                BoProgramListActivity.createIntent(RuntimeEnvironment.getApplication(), 14000002)).setup().get();
        // The filters the grid opens with show a single room.
        assertEquals("周末开黑", firstTitle(grid, 1));

        tap(grid, 101, 0); // 全部
        // Choosing entry 0 of filter 101 widens the list from one room to two.
        assertEquals("晚间才艺", firstTitle(grid, 2));
        tap(grid, 100, 2); // 好评
        // A sort reorders the rooms, so the wait is on the first title and not on a count.
        MainLooper.runUntil(() -> "周末开黑".equals(grid.programAdapter.getData().get(0).getName()));
    }
}
