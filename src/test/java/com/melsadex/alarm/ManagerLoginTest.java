/*
 * Drives the manager login screen against the local alarm server, which starts once for the class.
 * The login helper finds LoginActivity among the app's launcher entries, opens it with that
 * intent, types the credentials, taps login and waits for the next dialog to show. Each test then
 * checks the started activity and the user id kept in AlarmConstants, whose fields are static and
 * shared by all tests.
 */
package com.melsadex.alarm;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.melsadex.alarm.ui.admin.LoginActivity;
import com.melsadex.alarm.ui.situation.SituationActivity;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A manager logs in with account and password (sent hashed) against the stand-in alarm server. */
@RunWith(RobolectricTestRunner.class)
public class ManagerLoginTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of the class, so every login in it talks to the same loopback
        // server.
        StandInServer.startOnLoopback();
    }

    /** The manager opens the login from its launcher entry. */
    private static LoginActivity login(String account, String password) throws Exception {
        // Limiting the launcher query to the app's own package keeps other apps' entries out of
        // the search.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent entry = null;
        // The entry is set only when LoginActivity is declared as a launcher activity. If it is
        // not, the assertNotNull below fails. If more than one entry matched, the last one would
        // win.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(LoginActivity.class.getName())) {
                entry = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertNotNull(entry);
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, entry).setup().get();
        ((EditText) activity.findViewById(R.id.cardName)).setText(account);
        ((EditText) activity.findViewById(R.id.cardPwd)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        // This dialog is captured after the click, so the wait only ends on a dialog shown later,
        // not on one opened by the click itself or left over from an earlier test.
        Dialog before = ShadowDialog.getLatestDialog();
        MainLooper.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Runs the main-looper tasks due within the next second, such as a delayed move to the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void theRightPasswordOpensTheAlarmBoardAndKeepsTheLogin() throws Exception {
        LoginActivity activity = login("snowadmin", "snow123");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SituationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("snowadmin", AlarmConstants.userId);
        // Clearing the field and loading from the activity proves the login was saved, not just
        // held in memory.
        AlarmConstants.userId = null;
        AlarmConstants.load(activity);
        assertEquals("snowadmin", AlarmConstants.userId);
    }

    @Test
    public void aWrongPasswordLeavesTheScreenUsable() throws Exception {
        LoginActivity activity = login("snowadmin", "wrong");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Button button = activity.findViewById(R.id.loginBtn);
        // After a failed login the button must be enabled again and show its idle label once more.
        assertTrue(button.isEnabled());
        assertEquals("登录", button.getText().toString());
        assertNull(AlarmConstants.userId);
    }
}
