package com.melsadex.join.homed.mobile;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Mine: the watch history, favourites, bookings and family member pages list what the user
 * watched, saved and booked and who is in the home, from the server; a cancelled booking's reminder
 * moves to the next.
 */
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
        // The adapter may still be null right after setup, so both checks are needed before
        // reading item 0.
        Screens.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("大江大河 第1集", ((HistoryListObject.HistoryListItem) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theFavouritesPageListsTheSavedOnesAndDeletesOne() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        AtomicInteger saved = new AtomicInteger();
        // Both ids go in one pipe-separated call, so exactly one callback is expected below.
        ApiClient.getInstance().setFavorite(false, "60001|60003", response -> saved.incrementAndGet());
        MainLooper.runUntil(() -> saved.get() == 1);
        MyHomeActivity favourites = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 102)).setup().get();
        ListView list = (ListView) favourites.findViewById(R.id.listview);
        Screens.runUntil(() -> names(list).size() == 2);

        favourites.findViewById(R.id.title_right).performClick();
        // The position comes from the name, not a fixed index, so the order the server lists them
        // in does not matter; a null view is enough for the list's click listener here.
        list.performItemClick(null, names(list).indexOf("长城"), 0);
        favourites.findViewById(R.id.delete).performClick();
        Screens.runUntil(() -> names(list).size() == 1);
        assertEquals("开心麻花", names(list).get(0));
    }

    @Test
    public void theBookingsPageListsABookingAndCancelsIt() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        // Rounds the current time in seconds down to the hour and adds two hours, e.g. 7300 s
        // gives 7200 + 7200 = 14400, so both bookings lie in the future.
        long later = System.currentTimeMillis() / 1000 / 3600 * 3600 + 2 * 3600;
        AtomicInteger booked = new AtomicInteger();
        for (long start : new long[]{later, later + 3600}) {
            ApiClient.getInstance().setEventOrder(false, "4001", "4001-" + start, "" + start, answer -> booked.incrementAndGet());
        }
        MainLooper.runUntil(() -> booked.get() == 2);
        MyHomeActivity bookings = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 104)).setup().get();
        ListView list = (ListView) bookings.findViewById(R.id.listview);
        Screens.runUntil(() -> list.getAdapter().getCount() == 2);
        OrderListObject.OrderInfo booking = (OrderListObject.OrderInfo) list.getAdapter().getItem(0);
        // The row's texts are joined by Screens.texts with a trailing separator; the event name is
        // taken from the item itself, so only the channel and formatted start time are fixed here.
        assertEquals(booking.getEvent_name() + "|综合频道|" + TimeUtil.formatDateTime(later) + "|",
                Screens.texts(list.getAdapter().getView(0, null, list)));

        // the first is cancelled: the reminder alarm goes on the second
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The long click on row 0 cancels the earlier booking; the count dropping to 1 shows the
        // server and the list agree.
        Screens.runUntil(() -> list.getAdapter().getCount() == 1);
        AlarmManager alarms = (AlarmManager) bookings.getSystemService(Context.ALARM_SERVICE);
        Screens.runUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // The next alarm must fire the reminder lead before the remaining booking's start,
        // converted from seconds to milliseconds: (later + 3600 - orderReminderSeconds) * 1000.
        assertEquals((later + 3600 - AppConfig.orderReminderSeconds) * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theFamilyPageListsTheMembersAndOpensAProfile() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        MyHomeActivity family = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 105)).setup().get();
        ListView list = (ListView) family.findViewById(R.id.listview);
        Screens.runUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("bob", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.setitem_title)).getText().toString());

        // Row 1 is the member checked above, so the profile must carry that member's user id.
        list.performItemClick(null, 1, 0);
        Intent profile = Screens.nextStarted(family);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("50002", profile.getStringExtra("userid"));
    }

    /**
     * Casts every item to a favourite, so this only works on the favourites page's adapter; names
     * come back in adapter order, which lets indexOf give a click position.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FavoriteListObject.FavoriteListItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }
}
