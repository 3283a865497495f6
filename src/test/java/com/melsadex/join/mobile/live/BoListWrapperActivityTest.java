/*
 * Opens BoListWrapperActivity under Robolectric and checks that its BoListFragment loads the two
 * rooms of the live column. It also checks that the first room shows its title and live status,
 * and that a tap on it goes through BoDispatchActivity with action 3. loadColumns runs first, so
 * the column list is in place before the activity is built.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

/** The live-show room list the app opens by class name: the rooms of the live column, hottest first. */
@RunWith(RobolectricTestRunner.class)
public class BoListWrapperActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theRoomsOfTheLiveColumnAreListedAndATapEntersTheRoom() throws Exception {
        LiveSignIn.as("bob", "bob123");
        LiveSignIn.loadColumns();
        BoListWrapperActivity activity = Robolectric.buildActivity(BoListWrapperActivity.class).setup().get();
        BoListFragment list = (BoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_program);
        // The adapter starts empty, so any data means the room answer has arrived; the exact count
        // is checked after.
        MainLooper.runUntil(() -> list.adapter.getData().size() > 0);
        assertEquals(2, list.adapter.getData().size());

        RecyclerView rooms = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The RecyclerView is measured and laid out by hand at 1080x1920 so that getChildAt(0)
        // returns the first room row.
        rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 1080, 1920);
        View first = rooms.getChildAt(0);
        assertEquals("晚间才艺", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("直播", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        // The row hands the room to BoDispatchActivity rather than opening the watch screen
        // itself.
        first.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoDispatchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("EXTRA_ACTION_TYPE", 0));
        assertEquals("4208000029", started.getStringExtra("EXTRA_ROOM_ID"));
        assertEquals(1, started.getIntExtra("EXTRA_ROOM_STATUS", -1));
    }
}
