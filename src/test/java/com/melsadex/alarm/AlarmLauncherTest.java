/*
 * Checks which screen AlarmLauncher starts, depending on the login session saved in
 * AlarmConstants. Each test shapes that session through AlarmConstants' save and clear calls, then
 * launches from a plain host activity and compares the started class.
 */
package com.melsadex.alarm;

import android.app.Activity;
import android.content.Intent;

import com.melsadex.alarm.data.alarm.ManagerLoginResponse;
import com.melsadex.alarm.data.alarm.UserLoginResponse;
import com.melsadex.alarm.ui.situation.SituationActivity;
import com.melsadex.alarm.ui.user.SnowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's way in: the stored alarm session picks the manager's board or the resident's screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmLauncherTest {

    /**
     * Builds a bare activity through its whole setup lifecycle to act as the caller, lets
     * AlarmLauncher start its screen, and returns the class name of the intent the shadow
     * recorded. If nothing was started, next is null and the test fails with a
     * NullPointerException.
     */
    private static String launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlarmLauncher.launch(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutAManagerLoginTheResidentScreenOpens() {
        // AlarmConstants holds the session in static fields, so it is cleared first to keep an
        // earlier test's login out of this one.
        AlarmConstants.clearSession();
        assertEquals(SnowActivity.class.getName(), launch());
    }

    @Test
    public void aResidentsSmsLoginOutlivesTheNextLaunch() {
        AlarmConstants.clearSession();
        UserLoginResponse.UserData login = new UserLoginResponse.UserData();
        login.token = "t";
        AlarmConstants.saveUserLogin("13800000001", login);
        assertEquals(SnowActivity.class.getName(), launch());
        // The token and account are checked after the launch, so they must come back from the
        // saved resident login.
        assertEquals("t", AlarmConstants.token);
        assertEquals("13800000001", AlarmConstants.account);
    }

    @Test
    public void aStoredManagerLoginOpensTheAlarmBoard() {
        ManagerLoginResponse.ManagerData login = new ManagerLoginResponse.ManagerData();
        login.token = "t";
        AlarmConstants.saveManagerLogin("snowadmin", login);
        // Clearing the in-memory user id means the board is chosen only if the launch reads the
        // saved manager login back.
        AlarmConstants.userId = null;
        assertEquals(SituationActivity.class.getName(), launch());
    }
}
