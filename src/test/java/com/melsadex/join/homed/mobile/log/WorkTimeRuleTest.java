package com.melsadex.join.homed.mobile.log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The login's work-time rule: a member whose viewing periods don't include now is refused. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeRuleTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void outsideItsViewingPeriodAMemberIsRefused() throws Exception {
        // bob may only use the app from 08:00 to 22:00: make it 03:00 where the phone is
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24);
        int offset = ((3 - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        try {
            assertEquals(1, Session.login("bob", "bob123"));
        } finally {
            TimeZone.setDefault(null);
        }
        assertEquals("当前时段不允许登录", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.loginState < 1);
    }
}
