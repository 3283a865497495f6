package com.melsadex.join.homed.mobile.log;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.database.UserInfo;
import com.melsadex.join.homed.database.dbHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Logs in with the last remembered account, through the app's own login code, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginHandlerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * The password is stored in the saved account's token field. The callback's first argument
     * goes into state, which starts at 0, so the wait ends at the first non-zero state reported
     * and that value is returned.
     */
    private static int autoLogin(String name, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo remembered = new UserInfo();
        remembered.setUserId(name);
        remembered.setName(name);
        remembered.setToken(password);
        dbHelper.getInstance(context).saveUser(remembered);
        AtomicInteger state = new AtomicInteger();
        new AutoLoginHandler((s, user, pwd) -> state.set(s)).autoLogin();
        MainLooper.runUntil(() -> state.get() != 0);
        return state.get();
    }

    @Test
    public void theRightPasswordLogsInWithTheServersTokenAndUser() throws Exception {
        assertEquals(3, autoLogin("alice", "alice123"));
        // Only the token's length, 32 characters, is checked, not its value.
        assertEquals(32, AppConfig.accessToken.length());
        assertEquals(50001L, AppConfig.userId);
        assertEquals(7, AppConfig.homeId);
        assertEquals(1, AppConfig.loginState);
        assertEquals("Home", AppConfig.homeName);
    }

    @Test
    public void aWrongPasswordTakesTheErrorPath() throws Exception {
        assertEquals(1, autoLogin("alice", "nope"));
        assertEquals("用户名或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // Any login state of 0 or below counts as not logged in.
        assertFalse(AppConfig.loginState > 0);
    }
}
