/*
 * Drives two server pushes through alice's push link: code 99901 ends her session and opens the
 * login screen, and code 10701 with a pay result opens the pay result screen, which shows the
 * bought package's name. pushToAlice holds the shared path: it logs in, connects, repeats the push
 * until an activity start is recorded, closes the link and returns that intent.
 * ServerEventHandler's connection and ConnectionManager's instance are static, so newLink clears
 * both before each test and each test builds a new link on its own Application.
 */
package com.melsadex.join.homed.mobile.devicecontrol;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.connection.ConnectionManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.yangquan.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server pushes on the user's push link: a forced logout, a pay result. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /** The push link and its handler are process-wide; each test runs on a new Application. */
    @Before
    public void newLink() throws Exception {
        ServerEventHandler.connection = null;
        // ConnectionManager keeps its singleton in a private static field, so it is cleared by
        // reflection; without this, a later test would get a manager made for an earlier test's
        // Application.
        Field instance = ConnectionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aForcedLogoutEndsTheSessionAndOpensTheLogin() throws Exception {
        Intent opened = pushToAlice(99901, "{\"userid\":50001}");
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // The "out" extra defaults to false here, so a login screen opened without it fails the
        // check.
        assertTrue(opened.getBooleanExtra("out", false));
        // the session is gone: the saved login is cleared and read back
        assertEquals(0, AppConfig.userId);
        assertEquals("", AppConfig.accessToken);
        assertTrue(AppConfig.loginState <= 0);
    }

    @Test
    public void aPayResultShowsThePaidOrder() throws Exception {
        Intent opened = pushToAlice(10701, "{\"result\":1,\"order_id\":\"880001\",\"package_id\":\"p1\"}");
        assertEquals(WXPayEntryActivity.class.getName(), opened.getComponent().getClassName());
        // The intent from the push is used to build a real pay result activity, so that activity's
        // own layout and order lookup run.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, opened).setup().get();
        TextView name = (TextView) result.findViewById(R.id.order_name);
        // The order name is filled in later, so the test waits for non-empty text before
        // comparing.
        Screens.runUntil(() -> name.getText().length() > 0);
        assertEquals("影视VIP月卡", name.getText().toString());
        assertEquals("点击返回", ((TextView) result.findViewById(R.id.tv_replay)).getText().toString());
    }

    /** Alice logs in with her push link open; the server pushes "code|json" to her; the screen it opens. */
    private static Intent pushToAlice(int code, String json) throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        Application app = RuntimeEnvironment.getApplication();
        // connect is called on the connection that getConnection stores in
        // ServerEventHandler.connection; pushToAlice closes that same field's connection after the
        // wait.
        ServerEventHandler.getConnection(app).connect();
        AtomicReference<Intent> opened = new AtomicReference<>();
        Screens.runUntil(() -> {
            StandInServer.get().push("50001", code, json);
            opened.set(shadowOf(app).getNextStartedActivity());
            return opened.get() != null;
        });
        // The link is closed before returning, so the next test's newLink does not leave an open
        // connection behind.
        ServerEventHandler.connection.close();
        return opened.get();
    }
}
