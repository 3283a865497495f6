/*
 * Drives the live demo end to end against StandInServer. The demo's MainActivity signs in as user
 * 50001 by itself, and its tv_live entry starts a screen with action type 1. Then, with the push
 * link open, the websocket console logs the room number, answers entering the room with a 30008
 * push and answers sending with a 30007 push.
 */
package com.melsadex.join.mobile.live;

import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live part's demo launcher and its websocket console, as they are. */
@RunWith(RobolectricTestRunner.class)
public class LiveDemoTest {

    /**
     * Runs once before the class's test, so the server is already up when Robolectric builds the
     * app for that test.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theDemoLogsInAndTheConsoleShowsTheRoomsPushes() throws Exception {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainLooper.runUntil(() -> AppConfig.userId == 50001L);
        demo.findViewById(R.id.tv_live).performClick();
        // getIntExtra falls back to 0, so a missing extra fails this check just as a wrong value
        // does.
        assertEquals(1, shadowOf(demo).getNextStartedActivity().getIntExtra("EXTRA_ACTION_TYPE", 0));

        LivePush.connect();
        WebSocketTestActivity console = Robolectric.buildActivity(WebSocketTestActivity.class).setup().get();
        TextView log = (TextView) console.findViewById(R.id.message);
        MainLooper.runUntil(() -> log.getText().toString().contains("房间号是：4208000029"));
        console.findViewById(R.id.btn_enter).performClick();
        MainLooper.runUntil(() -> log.getText().toString().contains("messagetype:30008"));
        console.findViewById(R.id.btn_send).performClick();
        MainLooper.runUntil(() -> log.getText().toString().contains("messagetype:30007"));
    }
}
