/*
 * Opens a column's programme list for category 1003 after logging alice in and checks how the
 * filter rows change it. The default order is 长城, 大江大河, 开心麻花; choosing 最新 in filter row 100 swaps
 * the first two, and choosing 喜剧 in row 101 leaves only 开心麻花. Tapping that film opens the movie
 * player, which puts a remind fragment of type 3 into its holder. The helpers read the adapter's
 * item names and find filter chips by the tag each filter row carries.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_Movie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** A column's programme list: a sort order and a sub-category change what is listed; a film not bought opens its player, which asks to buy. */
@RunWith(RobolectricTestRunner.class)
public class ProgramListTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * Names are joined with commas in adapter order, so each comparison checks the order as well
     * as the items.
     */
    private static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((ProgramListItem) item).getName());
        }
        return String.join(",", names);
    }

    /** Taps the chip of the filter row that shows the text. */
    private static void tap(ProgramListActivity screen, int row, String text) {
        // Each filter row is found by its tag: row 100 is tag_filter_recyclerView_100. Only the
        // chips currently laid out are searched, and a missing chip fails with its text named.
        RecyclerView chips = (RecyclerView) screen.getWindow().getDecorView().findViewWithTag("tag_filter_recyclerView_" + row);
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (text.contentEquals(((TextView) chip.findViewById(R.id.tv_filter)).getText())) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + text);
    }

    @Test
    public void sortAndSubCategoryChangeTheListAndAFilmNotBoughtAsksToBuy() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        // The list is opened through the activity's own createIntent, with category 1003 and 0.
        ProgramListActivity screen = Robolectric.buildActivity(ProgramListActivity.class,
                ProgramListActivity.createIntent(RuntimeEnvironment.getApplication(), 1003, 0)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Each filter change reloads the list, so every check waits for the exact comma-joined
        // names.
        Screens.runUntil(() -> names(list).equals("长城,大江大河,开心麻花"));
        tap(screen, 100, "最新");
        Screens.runUntil(() -> names(list).equals("大江大河,长城,开心麻花"));
        tap(screen, 101, "喜剧");
        Screens.runUntil(() -> names(list).equals("开心麻花"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = Screens.nextStarted(screen);
        VideoView_Movie player = Robolectric.buildActivity(VideoView_Movie.class, opened).setup().get();
        // The remind fragment appears only after the player has done its checks, so the test waits
        // for it.
        Screens.runUntil(() -> player.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder) != null);
        // Remind type 3 is the one the test expects for a film that has not been bought.
        assertEquals(3, ((RemindFragment) player.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder)).getRemindType());
    }
}
