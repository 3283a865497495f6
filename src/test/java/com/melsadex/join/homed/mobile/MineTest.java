package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.widget.ListView;

import com.melsadex.join.homed.entity.HistoryListObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Mine: the watch history page lists what the user watched, from the server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theHistoryPageListsWhatWasWatched() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        MyHomeActivity history = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 101)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        Screens.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("大江大河 第1集", ((HistoryListObject.HistoryListItem) list.getAdapter().getItem(0)).getName());
    }
}
