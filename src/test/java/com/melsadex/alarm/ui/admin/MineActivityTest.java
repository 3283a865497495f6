/*
 * Checks that the manager's account page shows the saved login and that logout, once confirmed in
 * its dialog, erases that login and sends the manager back to LoginActivity.
 */
package com.melsadex.alarm.ui.admin;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.ManagerLoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's account page and logout. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Test
    public void logoutForgetsTheStoredLoginAndReturnsToTheLogin() {
        ManagerLoginResponse.ManagerData login = new ManagerLoginResponse.ManagerData();
        login.token = "t";
        // The login is saved before the page is built, so the page reads the account while it is
        // being created.
        AlarmConstants.saveManagerLogin("snowadmin", login);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The label is a fixed prefix followed by the saved account name.
        assertEquals("账号： snowadmin", ((TextView) mine.findViewById(R.id.account)).getText().toString());

        mine.findViewById(R.id.logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout only asks first, and the dialog's right button is the one that confirms it.
        confirm.findViewById(R.id.dialog_normal_rightbtn).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mine.isFinishing());
        // Reloading from the application's storage, not reading the static field alone, shows that
        // the saved login itself was erased.
        AlarmConstants.load(RuntimeEnvironment.getApplication());
        assertNull(AlarmConstants.userId);
    }
}
