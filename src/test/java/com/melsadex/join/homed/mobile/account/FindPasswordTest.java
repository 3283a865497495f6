/*
 * Robolectric tests of both password recovery routes against the server StandInServer runs on
 * loopback. In the two-step route, FragmentFindPWD1 checks the user name and swaps itself for
 * FragmentFindPWD2. That step loads a captcha, sends an SMS code to the phone number and accepts
 * the code, then starts the reset screen. In the phone route, FindPasswordActivity sends the code
 * itself. Both routes end in reset, which sets the new password and returns the login intent it
 * starts. Another test checks that a name check answered after step 1 is gone has no effect.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.MobileRoutes;
import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Recovering a password: by user name, captcha and SMS code in two steps, or by phone number. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Sets a new password on the reset screen the find screens open, and says whom it opens login for. */
    private static Intent reset(Intent toReset, String password) throws Exception {
        // Builds ResetPasswordActivity from the intent the find screens started, types the new
        // password, and returns the intent of the screen it then starts.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
        type(reset, R.id.new_password, password);
        reset.findViewById(R.id.login_or_next).performClick();
        return Screens.nextStarted(reset);
    }

    @Test
    public void twoStepsResetThePasswordTheUserThenLogsInWith() throws Exception {
        // Step 1 lives in fragment_changeinfo, the same container step 2 replaces it in.
        FragmentActivity host = Screens.host(new FragmentFindPWD1(), R.id.fragment_changeinfo);
        // On step 1 the register_phone field takes the user name.
        type(host, R.id.register_phone, "alice");
        host.findViewById(R.id.login_or_next).performClick();
        // Step 2 only replaces step 1 after the server's name check has answered.
        MainLooper.runUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) instanceof FragmentFindPWD2);

        FragmentFindPWD2 step2 = (FragmentFindPWD2) host.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
        // Advances the paused main looper by 600 ms, running anything step 2 posted with a delay
        // up to that, before waiting for the captcha.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofMillis(600));
        // picId is set once the captcha picture has loaded.
        MainLooper.runUntil(() -> step2.picId != null);
        // On step 2 the sms_verification_code field takes the phone number, and the picture_code
        // field takes the captcha text.
        type(host, R.id.sms_verification_code, "13800000001");
        type(host, R.id.picture_code, MobileRoutes.lastPictureText());
        host.findViewById(R.id.request_verify_code).performClick();
        // The SMS code is recorded under the user name here.
        MainLooper.runUntil(() -> MobileRoutes.smsSentTo("alice") != null);

        // register_phone now holds the SMS code on step 2.
        type(host, R.id.register_phone, MobileRoutes.smsSentTo("alice"));
        host.findViewById(R.id.login_or_next).performClick();
        Intent toReset = Screens.nextStarted(host);
        assertEquals("alice", toReset.getStringExtra("username"));

        // The reset screen opens login with the new password as the pwd extra, and the server then
        // accepts that password.
        Intent login = reset(toReset, "alice789");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("alice789", login.getStringExtra("pwd"));
        assertEquals(3, Session.login("alice", "alice789"));
    }

    @Test
    public void aNameCheckAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
        // Holds back the server's next answer to account/user/check_username.
        SlowAnswers.holdNext("account/user/check_username", 200);
        FragmentActivity host = Screens.host(new FragmentFindPWD1(), R.id.fragment_changeinfo);
        type(host, R.id.register_phone, "alice");
        host.findViewById(R.id.login_or_next).performClick();
        // Step 1 is removed synchronously, before the held answer can arrive.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo)).commitNow();
        // The answer arrives off the main thread, so a real-time sleep is used; idling the looper
        // then runs whatever the answer posted.
        Thread.sleep(1500);
        shadowOf(host.getMainLooper()).idle();
        // The container stays empty, so the late answer did not open step 2; an exception thrown
        // by it would also fail the test.
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo));
    }

    @Test
    public void theResetScreenGetsTheAccountAndCodeThePhoneScreenSends() throws Exception {
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.register_phone, "13800000002");
        find.findViewById(R.id.request_verify_code).performClick();
        // On this route the SMS code is recorded under the phone number.
        MainLooper.runUntil(() -> MobileRoutes.smsSentTo("13800000002") != null);
        type(find, R.id.sms_verification_code, MobileRoutes.smsSentTo("13800000002"));
        find.findViewById(R.id.login_or_next).performClick();
        Intent toReset = Screens.nextStarted(find);

        // The reset intent carries the number as the user name, together with the verified code.
        assertEquals("13800000002", toReset.getStringExtra("username"));
        assertNotNull(toReset.getStringExtra("code"));
        // The login intent after the reset is for the same number.
        assertEquals("13800000002", reset(toReset, "bob789").getStringExtra("username"));
    }
}
