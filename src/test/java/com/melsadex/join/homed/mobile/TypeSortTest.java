/*
 * Logs in, opens TypeSortActivity and waits until its grid shows the movie column, then finds that
 * column's adapter position by name and taps it. The tap must store 1003 under "jump_lable" in the
 * shared preferences and finish the activity.
 */
package com.melsadex.join.homed.mobile;

import android.widget.GridView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.zejian.emotionkeyboard.utils.SharedPreferencedUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** All categories: the home's columns in a grid; a tap keeps the column for the video home to open and closes. */
@RunWith(RobolectricTestRunner.class)
public class TypeSortTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aTappedColumnIsKeptForTheHomeToOpen() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        TypeSortActivity all = Robolectric.buildActivity(TypeSortActivity.class).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.drag_grid_view);
        Screens.runUntil(() -> Screens.texts(grid).contains("电影"));
        // Stays -1 if no item matches; when several do, the last match wins.
        int movies = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TypeListObject.TypeChildren) grid.getAdapter().getItem(i)).getName().equals("电影")) {
                movies = i;
            }
        }
        // getChildAt takes a visible-child index, which equals the adapter position only while the
        // grid is scrolled to its top.
        grid.performItemClick(grid.getChildAt(movies), movies, movies);
        // The -1 default is what a missing key would return, so 1003 proves the tap wrote it.
        assertEquals(1003, SharedPreferencedUtils.getInteger(all, "jump_lable", -1));
        assertTrue(all.isFinishing());
    }
}
