package com.melsadex.join.homed.mobile.devicecontrol;

import android.app.Application;
import android.content.Intent;

import com.melsadex.join.homed.connection.ConnectionManager;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_TV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Server push: a "play this channel" push (code 1) over the push link opens the live player on it. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlayTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aPushedChannelOpensTheLivePlayer() throws Exception {
        // A login result of 3 is the success value these tests expect; the push link is opened for
        // this session.
        assertEquals(3, Session.login("alice", "alice123"));
        Application app = RuntimeEnvironment.getApplication();
        ConnectionManager connection = ServerEventHandler.getConnection(app);
        connection.connect();
        AtomicReference<Intent> opened = new AtomicReference<>();
        // Each pass sends the push again and then checks for a started activity, so the test does
        // not depend on when the link becomes ready to receive.
        Screens.runUntil(() -> {
            StandInServer.get().push("50001", 1, "{\"channelid\":4002}");
            opened.set(shadowOf(app).getNextStartedActivity());
            return opened.get() != null;
        });
        assertEquals(VideoView_TV.class.getName(), opened.get().getComponent().getClassName());
        // The numeric channelid 4002 in the pushed JSON reaches the player as the string extra
        // "4002".
        assertEquals("4002", opened.get().getStringExtra("channelid"));
        connection.close();
    }
}
