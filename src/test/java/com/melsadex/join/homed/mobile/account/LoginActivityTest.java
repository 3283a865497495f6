/*
 * Robolectric tests of LoginActivity against the server StandInServer runs on loopback, with the
 * user name passed in as an extra and the password typed. A right password finishes the screen
 * with RESULT_LOGGED_IN, sets AppConfig.loginState to 1 and stores the user in the local database.
 * A wrong one shows a toast and keeps the screen open.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void loggingInReturnsResultOneAndRemembersTheAccount() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("username", "alice")).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("alice123");
        // The tap sends the login request; the screen finishes only after the server accepts it.
        login.findViewById(R.id.login_or_next).performClick();
        MainLooper.runUntil(login::isFinishing);

        // The result code is read from the activity's shadow, since no caller receives it here.
        assertEquals(LoginActivity.RESULT_LOGGED_IN, shadowOf(login).getResultCode());
        assertEquals(1, AppConfig.loginState);
        // The stored user 50001 must be named alice after her login.
        assertEquals("alice", dbHelper.getInstance(login).getUser("50001").getName());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStaysOnTheForm() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("username", "alice")).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("alice124");
        login.findViewById(R.id.login_or_next).performClick();
        // Robolectric clears toasts between tests, so any toast seen here comes from this login
        // attempt.
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("用户名或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The form stays open, and loginState is not positive, after a rejected password.
        assertFalse(login.isFinishing());
        assertFalse(AppConfig.loginState > 0);
    }
}
