/*
 * Tests the full-screen camera video of one alarm against the local server. Before each test it
 * gets a Homed guest token, sets the manager, opens MonitorFullScreenBActivity with an alarm that
 * has look-back video, and waits until the video plays. One test claims the alarm through AlarmApi
 * and then reports from the screen's controls. The other checks the look-back start time in the
 * play URL before and after a time is picked.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.AlarmTests;
import com.melsadex.alarm.R;
import com.melsadex.alarm.api.AlarmApi;
import com.melsadex.alarm.data.alarm.TreatedListResponse.TreatedList.TreatedInfo;
import com.melsadex.join.homed.MainLooper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** The full-screen camera video of an alarm: look-back, its actions, and picking another hour. */
@RunWith(RobolectricTestRunner.class)
public class MonitorFullScreenTest {
    private MonitorFullScreenBActivity screen;

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void play() throws Exception {
        AlarmTests.homedGuest();
        AlarmConstants.userId = "snowadmin";
        // playBack true and the alarm time in milliseconds decide the look-back window of the play
        // URL.
        TreatedInfo info = new Gson().fromJson("{\"id\": 11, \"address\": \"义井街道11号\", \"alarmMan\": \"陈三\","
                + " \"phone\": \"13900000011\", \"alarmTime\": 1765806000000, \"monitorId\": \"4003\", \"playBack\": true}",
                TreatedInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorFullScreenBActivity.class);
        intent.putExtra("AlarmListItem", info);
        intent.putExtra("type", 0);
        screen = Robolectric.buildActivity(MonitorFullScreenBActivity.class, intent).setup().get();
        MainLooper.runUntil(() -> screen.mVideoView.isPlaying());
    }

    @Test
    public void aReportFromFullScreenIsSentToTheServer() throws Exception {
        // The alarm is claimed straight through AlarmApi before the report, and the test waits for
        // its success callback. If the call fails, the flag never becomes true and the wait does
        // not end.
        AtomicBoolean claimed = new AtomicBoolean();
        AlarmApi.getInstance().handleAlarm(this, "snowadmin", "11", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                claimed.set(true);
            }
        });
        MainLooper.runUntil(claimed::get);
        // The report button sits in the screen's media controller, and it opens the input dialog
        // that is confirmed below.
        screen.mediaControllerB.findViewById(R.id.btn_media_control_operation_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("现场有烟");
        dialog.findViewById(R.id.btn_confirm).performClick();
        MainLooper.runUntil(() -> {
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_content);
            // An exact match on the content text, unlike the prefix match in the board tests.
            return content != null && "上报成功".equals(content.getText().toString());
        });
    }

    @Test
    public void aPickedHourIsLookedBackAt() throws Exception {
        // the alarm's window starts five minutes before it
        String alarmStart = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(1765806000000L - 300000L));
        assertEquals(alarmStart, Uri.parse(screen.playUrl).getQueryParameter("starttime"));
        // The switch-time control opens the picker as a fragment with this tag, so the test waits
        // for the tag to appear.
        screen.mediaControllerB.findViewById(R.id.linear_switch_time).performClick();
        MainLooper.runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("TimePickerDialogFragment") != null);
        Fragment picker = screen.getSupportFragmentManager().findFragmentByTag("TimePickerDialogFragment");
        // The picker's date text is read before confirming, and the preset time is kept as it is.
        String shown = ((TextView) picker.getView().findViewById(R.id.tv_date)).getText().toString();
        picker.getView().findViewById(R.id.tv_finish).performClick();
        // Removing every non-digit turns the shown time into the same digit form, which the new
        // starttime must equal.
        String hour = shown.replaceAll("[^0-9]", "");
        MainLooper.runUntil(() -> hour.equals(Uri.parse(screen.playUrl).getQueryParameter("starttime")));
    }
}
