package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.widget.ListView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.util.ApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Mine: the watch history and favourites pages list what the user watched and saved, from the server. */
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

    @Test
    public void theFavouritesPageListsTheSavedOnesAndDeletesOne() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        AtomicInteger saved = new AtomicInteger();
        ApiClient.getInstance().setFavorite(false, "60001|60003", response -> saved.incrementAndGet());
        MainLooper.runUntil(() -> saved.get() == 1);
        MyHomeActivity favourites = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 102)).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.listview);
        Screens.runUntil(() -> names(list).size() == 2);

        favourites.findViewById(R.id.title_right).performClick();
        list.performItemClick(null, names(list).indexOf("长城"), 0);
        favourites.findViewById(R.id.delete).performClick();
        Screens.runUntil(() -> names(list).size() == 1);
        assertEquals("开心麻花", names(list).get(0));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FavoriteListObject.FavoriteListItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
