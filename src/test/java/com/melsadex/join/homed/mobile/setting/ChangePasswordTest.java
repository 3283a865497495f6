/*
 * Changes alice's password on the ChangeInfoActivity page with type 2. It then checks that the old
 * password now gets 1 from Session.login and the new one gets 3. A finally block changes the
 * password back so later logins with alice123 still succeed. change builds the page, fills its
 * three text fields in layout order (old, new, confirm) and clicks its button. find collects those
 * fields by walking the view tree.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** Settings: the password is changed with the old one, and the next login takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        change("alice123", "alice456");
        try {
            assertEquals(1, Session.login("alice", "alice123"));
            assertEquals(3, Session.login("alice", "alice456"));
        } finally {
            // The finally block restores the password even when an assertion above fails.
            change("alice456", "alice123");
        }
    }

    private static void change(String old, String now) throws Exception {
        ChangeInfoActivity page = Robolectric.buildActivity(ChangeInfoActivity.class, new Intent()
                .putExtra("type", 2).putExtra("data", new Bundle())).setup().get();
        List<EditText> fields = new ArrayList<>();
        Button[] submit = new Button[1];
        // find walks the tree depth first, so fields get its EditTexts in layout order, and submit
        // keeps the last Button it finds.
        find(page.findViewById(R.id.fragment_changeinfo), fields, submit);
        fields.get(0).setText(old);
        fields.get(1).setText(now);
        // The confirmation field repeats the new password.
        fields.get(2).setText(now);
        submit[0].performClick();
        // The page finishing itself is taken as the change being accepted.
        Screens.runUntil(page::isFinishing);
    }

    private static void find(View view, List<EditText> fields, Button[] submit) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof Button) {
            submit[0] = (Button) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), fields, submit);
            }
        }
    }
}
