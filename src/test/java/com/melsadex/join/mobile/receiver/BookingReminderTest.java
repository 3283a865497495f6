/*
 * Books a later event through ApiClient as alice, then calls NewAlarmReceiver directly with a
 * booking that is due now, as an alarm would deliver it. The receiver must post notification 1
 * naming the due event. It must also schedule the next alarm for the booked event, five minutes
 * (300 s) before that event starts.
 */
package com.melsadex.join.mobile.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.util.ApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking reminders: a due booking's alarm shows the reminder, and the next booking (fetched from
 * the server) gets the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingReminderTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theAlarmRemindsAndSetsTheNextBookingsAlarm() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        long now = System.currentTimeMillis() / 1000;
        // Rounds now down to the hour and adds three hours, so the booking is on the hour and 2 to
        // 3 hours ahead; for example, now 7300 gives 7300 - 100 + 10800 = 18000.
        long later = now - now % 3600 + 3 * 3600;
        AtomicInteger booked = new AtomicInteger();
        ApiClient.getInstance().setEventOrder(false, "4001", "4001-" + later, "" + later, answer -> booked.incrementAndGet());
        Screens.runUntil(() -> booked.get() == 1);

        Application app = RuntimeEnvironment.getApplication();
        OrderListObject.OrderInfo due = new com.google.gson.Gson().fromJson(
                "{\"event_name\":\"早间新闻\",\"chnl_id\":\"4002\",\"event_id\":\"4002-1\",\"start_time\":" + now + "}",
                OrderListObject.OrderInfo.class);
        Bundle data = new Bundle();
        data.putSerializable("orderinfo", due);
        new NewAlarmReceiver().onReceive(app, new Intent("homed.yangquan.action.order.alarm").putExtra("data", data));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString().contains("早间新闻"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next booking comes from the server, so the alarm has to be waited for.
        Screens.runUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // This is 300 s before the start, in milliseconds; for example, later 18000 gives
        // 17700000.
        assertEquals((later - 300) * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }
}
