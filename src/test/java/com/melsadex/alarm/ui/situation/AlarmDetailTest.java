/*
 * Tests the detail screen of a pending alarm, opened with an alarm object built by Gson from JSON
 * and passed in the intent. Rows are read by asking the list adapter for fresh views, so they
 * reflect its current data. The tests edit the alarmer through EditAlarmManActivity, with its
 * result handed back by hand, change the type from a popup loaded from the local server, and check
 * the relieved flag.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.TreatedListResponse.TreatedList.TreatedInfo;
import com.melsadex.join.homed.MainLooper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The detail of a pending alarm: its rows, and editing its alarmer and type on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * Only the id and address vary with the argument. playBack and monitorId mark an alarm with a
     * camera.
     */
    private static TreatedInfo alarm(int id) {
        return new Gson().fromJson("{\"id\": " + id + ", \"address\": \"义井街道" + id + "号\", \"alarmMan\": \"张三\","
                + " \"alarmType\": \"火灾报警\", \"alarmTypeId\": 1, \"phone\": \"13900000011\", \"alarmTime\": 1765800000000,"
                + " \"monitorId\": \"4001\", \"playBack\": true}", TreatedInfo.class);
    }

    /**
     * The manager fields in AlarmConstants are static and set before the activity is built.
     */
    private static AlarmInfoDetailActivity open(TreatedInfo info) {
        AlarmConstants.userId = "snowadmin";
        AlarmConstants.account = "snowadmin";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlarmInfoDetailActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("AlarmListItem", info);
        return Robolectric.buildActivity(AlarmInfoDetailActivity.class, intent).setup().get();
    }

    /**
     * Passing a null convertView builds a new row from the adapter's current data, so the text is
     * up to date even before any layout pass.
     */
    private static TextView content(ListView list, int row) {
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_content);
    }

    @Test
    public void editingTheAlarmerSendsTheNewNameAndTheDetailShowsIt() throws Exception {
        AlarmInfoDetailActivity detail = open(alarm(1));
        ListView rows = detail.findViewById(R.id.lvDetail);
        // Row 0 is the alarmer row, and tapping it starts the editor for a result.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The alarm id goes to the editor as a string, and the type id as an int.
        assertEquals("1", edit.getStringExtra("alarm_id"));
        assertEquals("张三", edit.getStringExtra("alarm_man"));
        assertEquals(1, edit.getIntExtra("alarmTypeId", 0));

        // The editor is built from the very intent the detail started, as the system would build
        // it.
        EditAlarmManActivity editor = Robolectric.buildActivity(EditAlarmManActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_nick_name)).setText("张小三");
        editor.findViewById(R.id.tv_submit).performClick();
        // The editor finishes only after the server has answered the change.
        MainLooper.runUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not return results by itself, so the editor's result intent is handed
        // to the detail screen here.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("张小三", content(rows, 0).getText().toString());
    }

    @Test
    public void theTypeRowChangesTheAlarmTypeFromThePopup() throws Exception {
        AlarmInfoDetailActivity detail = open(alarm(2));
        ListView rows = detail.findViewById(R.id.lvDetail);
        // Row 3 is the type row, and it opens a popup whose list is loaded from the server.
        rows.getAdapter().getView(3, null, rows).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = popup.getContentView().findViewById(R.id.listView);
        // Waits until all four types have loaded before picking the third one, at index 2.
        MainLooper.runUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        types.getAdapter().getView(2, null, types).performClick();
        MainLooper.runUntil(() -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("盗窃报警", content(rows, 3).getText().toString());
    }

    @Test
    public void aRelievedAlarmSaysSo() {
        // Only the id and the released flag are set, and every other field keeps its default.
        TreatedInfo relieved = new Gson().fromJson("{\"id\": 17, \"released\": true}", TreatedInfo.class);
        ListView rows = open(relieved).findViewById(R.id.lvDetail);
        // The released answer sits in the second-to-last row.
        assertEquals("是", content(rows, rows.getAdapter().getCount() - 2).getText().toString());
    }
}
