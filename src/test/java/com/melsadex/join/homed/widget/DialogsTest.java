/*
 * Checks three widgets in a plain FragmentActivity: the wheel dialog, the message dialog and the
 * slide switch. Every listener appends to the one picked list, so each test asserts on the whole
 * list. Dialogs are reached through Robolectric's latest alert dialog or through the support
 * fragment manager. The switch is driven with a direct touch event.
 */
package com.melsadex.join.homed.widget;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melsadex.join.homed.lib.R;
import com.melsadex.join.homed.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final List<Integer> picked = new ArrayList<>();

    /** The wheel dialog hands the picked item to its listener on OK. */
    @Test
    public void wheelDialogReportsThePick() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // 1 is the initially selected index, which is checked on the wheel below.
        DialogUtil.showWheelDialog(activity, "清晰度", Arrays.asList("标清", "高清", "超清"), 1, picked::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = dialog.getWindow().findViewById(R.id.wheel_view);
        assertEquals(1, wheel.getSeletedIndex());
        // The selection moves to 2 before OK, so the listener must receive the index at OK time,
        // not the initial one.
        wheel.setSeletion(2);
        dialog.getWindow().findViewById(R.id.dialog_ok).performClick();
        assertEquals(Arrays.asList(2), picked);
        // OK also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The message dialog tells its callback which button was tapped. */
    @Test
    public void messageDialogReportsTheButton() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MessageDialog dialog = MessageDialog.create(MessageDialog.MODE_CONFIRM);
        // message is static on MessageDialog and is set before show, so the view built at show
        // time reads it.
        MessageDialog.message = "请先登录";
        dialog.setListener(picked::add);
        dialog.show(activity.getSupportFragmentManager(), "message");
        activity.getSupportFragmentManager().executePendingTransactions();
        View center = dialog.getView().findViewById(R.id.dialog_center);
        assertTrue(center.isShown());
        center.performClick();
        // The centre button reports 103 to the listener.
        assertEquals(Arrays.asList(103), picked);
    }

    /** A switch set from code stays quiet when asked to; a tap always tells the listener. */
    @Test
    public void slideSwitchCallsBackOnTapsOnlyWhenAsked() {
        SlideSwitch slide = new SlideSwitch(Robolectric.setupActivity(FragmentActivity.class));
        slide.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                picked.add(1);
            }

            @Override
            public void close() {
                picked.add(0);
            }
        });
        // With callbacks off, setState(true) changes the state without calling open.
        slide.setNeedCallbackWhenChangeStatus(false);
        slide.setState(true);
        assertTrue(picked.isEmpty());
        // An ACTION_UP at (0, 0) counts as a tap and flips the switch from on to off. close is
        // called even though callbacks are off.
        slide.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Arrays.asList(0), picked);
    }
}
