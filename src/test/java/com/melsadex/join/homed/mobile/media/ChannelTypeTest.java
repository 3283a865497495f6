package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import android.support.v4.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;

import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melsadex.join.homed.util.ApiClient;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Channels: the channel categories open on the asked one and list its channels; the favourite channels list the saved ones. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTypeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aCategoryListsItsChannels() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        // The type and typeid extras pick the category the screen opens on.
        ChannelTypeActivity channels = Robolectric.buildActivity(ChannelTypeActivity.class, new Intent()
                .putExtra("type", 0).putExtra("typeid", 1002)).setup().get();
        // The wait ends once the screen's text includes the tabs 全部频道 and 综合频道 one after the
        // other.
        Screens.runUntil(() -> Screens.texts(channels.getWindow().getDecorView()).contains("全部频道|综合频道|"));
        RecyclerView list = (RecyclerView) channels.getWindow().getDecorView().findViewById(R.id.recyclerView);
        // the live column's four channels, each with what it plays now
        assertEquals(4, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void theFavouriteChannelsListTheSavedOnes() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        AtomicInteger saved = new AtomicInteger();
        // The favourite is saved before the fragment is made, so its first load should already
        // contain channel 4003. The callback counts replies, and the wait ends at the first one.
        ApiClient.getInstance().setFavorite(false, "4003", response -> saved.incrementAndGet());
        MainLooper.runUntil(() -> saved.get() == 1);
        HomeInnerChannelListFragment favourites = HomeInnerChannelListFragment.newInstance("0");
        FragmentActivity host = Screens.host(favourites, R.id.fragment_holder);
        // The fragment is marked visible only after it is hosted; the wait that follows checks
        // that the list then fills.
        favourites.setUserVisibleHint(true);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) host.findViewById(R.id.recyclerView)).getAdapter();
        Screens.runUntil(() -> list.getData().size() == 1);
        assertEquals("电影频道", ((ProgramListObject.ProgramListItem) list.getData().get(0)).getName());
    }
}
