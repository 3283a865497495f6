/*
 * Robolectric tests of registration by user name against the server StandInServer runs on
 * loopback. asGuest first completes a guest login, then opens RegisterActivity with the name and
 * matching passwords filled in and the agreement ticked. It returns the controller so a test can
 * also drive the screen's lifecycle. One test registers a free name and follows the done dialog to
 * the login intent. The other closes the screen while the name check is held, then lets the answer
 * arrive.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melsadex.join.homed.GuestLoginManager;
import com.melsadex.join.homed.LoginManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Register by user name: the agreement accepted, a free name registers and goes back to login filled in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /** The register screen is reached as a guest, with the guest's token. */
    private static ActivityController<RegisterActivity> asGuest(String name) throws Exception {
        AtomicBoolean guest = new AtomicBoolean();
        // onLoginFailed does nothing, so a failed guest login leaves the wait below unmet.
        GuestLoginManager.getInstance(RuntimeEnvironment.getApplication()).login(new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                guest.set(true);
            }

            @Override
            public void onLoginFailed() {
            }
        });
        Screens.runUntil(guest::get);
        // The controller is kept, not just the activity, so callers can pause, stop and destroy
        // the screen.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = screen.get();
        ((EditText) register.findViewById(R.id.register_username)).setText(name);
        ((EditText) register.findViewById(R.id.register_password)).setText("carol123");
        ((EditText) register.findViewById(R.id.repeat_password)).setText("carol123");
        // Ticks the agreement; without it the form is not meant to register.
        register.findViewById(R.id.register_agree).performClick();
        return screen;
    }

    @Test
    public void aFreeNameRegistersAndReturnsToLogin() throws Exception {
        RegisterActivity register = asGuest("carol2026").get();
        register.findViewById(R.id.login_or_next).performClick();
        // The done dialog is found through the fragment manager of the first fragment shown, under
        // the tag tipDialog.
        Screens.runUntil(() -> register.getSupportFragmentManager().getFragments().get(0)
                .getFragmentManager().findFragmentByTag("tipDialog") != null);
        MessageDialog done = (MessageDialog) register.getSupportFragmentManager().getFragments().get(0)
                .getFragmentManager().findFragmentByTag("tipDialog");
        // The dialog's center button starts login, and that intent is then read from the register
        // screen.
        done.getView().findViewById(R.id.dialog_center).performClick();

        Intent login = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("carol2026", login.getStringExtra("username"));
        // The login intent carries the registered name and the password typed on the form.
        assertEquals("carol123", login.getStringExtra("pwd"));
    }

    @Test
    public void aNameCheckAnsweredAfterTheScreenIsClosedIsDropped() throws Exception {
        ActivityController<RegisterActivity> screen = asGuest("alice");
        // Set after the screen is built, so the held answer is the one the tap's uniqueness check
        // gets.
        SlowAnswers.holdNext("account/user/name_is_uniqueness", 200);
        screen.get().findViewById(R.id.login_or_next).performClick();
        // Takes the screen through pause, stop and destroy while its check is still unanswered.
        screen.pause().stop().destroy();
        Thread.sleep(1000);
        // Idling runs what the late answer posted; the test only requires that nothing throws,
        // since it makes no assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
