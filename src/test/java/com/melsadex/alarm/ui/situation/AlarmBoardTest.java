/*
 * Tests the manager's alarm board against the local alarm server, which starts once per class.
 * Before each test the board is opened as a set manager, its pending-list fragment is found and
 * the first page is awaited. The helpers then drive that fragment: select taps a row by alarm id,
 * claim starts handling it, confirm answers the showing dialog, waitForMessage waits for a result
 * dialog, and ids reads the current list. The InstantScroller shadow ends scroll animations at
 * once, so list refreshes can finish while the test idles the looper.
 */
package com.melsadex.alarm.ui.situation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.alarm.AlarmConstants;
import com.melsadex.alarm.AlarmTests;
import com.melsadex.alarm.InstantScroller;
import com.melsadex.alarm.R;
import com.melsadex.alarm.data.alarm.TreatedListResponse.TreatedList.TreatedInfo;
import com.melsadex.alarm.database.AlarmDatabase;
import com.melsadex.join.homed.MainLooper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's alarm board and the handling of a pending alarm, against the stand-in alarm server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstantScroller.class)
public class AlarmBoardTest {
    /**
     * The board and its pending-list fragment are set again before each test and used by every
     * helper.
     */
    private SituationActivity activity;
    private AlarmListFragment pending;

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void openBoard() throws Exception {
        // The Homed token is fetched before the board opens, since the camera paths need it.
        AlarmTests.homedGuest();
        // The manager is set directly in AlarmConstants rather than through a login.
        AlarmConstants.userId = "snowadmin";
        activity = Robolectric.buildActivity(SituationActivity.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The fragment whose "type" argument is 0 is the pending list. If none matches,
            // pending stays null and the next wait fails.
            if (f instanceof AlarmListFragment && f.getArguments().getInt("type") == 0) {
                pending = (AlarmListFragment) f;
            }
        }
        // Waits until the first page has at least one row.
        MainLooper.runUntil(() -> pending.alarmAdapter.getData().size() > 0);
        // the pull-to-refresh header closes a second after a load; the next refresh waits for that
        AlarmTests.wait(2);
    }

    /** Selects the alarm with this id (a tap on its row) and waits for its camera. */
    private TreatedInfo select(long id) throws Exception {
        // The id must be on the loaded page: otherwise i is -1, no view holder is found and the
        // click throws.
        int i = ids().indexOf(id);
        // The first row starts selected after loading (see the first test), so it is tapped only
        // when another row is wanted.
        if (pending.alarmAdapter.selectedPosition != i) {
            pending.mRecyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Either outcome ends the wait: a play URL for an alarm with a camera, or the handle
        // button for one without.
        MainLooper.runUntil(() -> !pending.playUrl.isEmpty() || pending.mHandlerButton.isShown());
        return (TreatedInfo) pending.alarmAdapter.getItem(i);
    }

    /** Claims the selected alarm: by playing its camera video, or by the handle button without one. */
    private void claim() throws Exception {
        if (pending.mHandlerButton.isShown()) {
            pending.mHandlerButton.performClick();
        } else {
            // With a camera, tapping the play view in the middle of the media controller is what
            // claims the alarm.
            pending.mMediaController.getCenterImagePlayView().performClick();
        }
        // The alarm counts as claimed once the operation buttons are visible.
        MainLooper.runUntil(() -> pending.mOperationLayout.isShown());
    }

    /** Confirms the alarm dialog that is showing, with this text typed in. */
    private static void confirm(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null the input field is left alone, for dialogs that ask for nothing. An empty
        // string still clears it, which lets a test send a blank reason.
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private static void waitForMessage(String text) throws Exception {
        MainLooper.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView content = d == null ? null : (TextView) d.findViewById(R.id.dialog_normal_content);
            // A prefix match lets the message carry more text after it, and the dialog must still
            // be showing, so a closed one from an earlier step doesn't count.
            return content != null && d.isShowing() && content.getText().toString().startsWith(text);
        });
    }

    @Test
    public void thePendingListShowsAPageWithTheTotalAndLoadsTheNext() throws Exception {
        // The first page holds 14 rows, indexes 0 to 13, and the first one is selected.
        assertEquals(14, pending.alarmAdapter.getData().size());
        assertEquals(0, pending.alarmAdapter.selectedPosition);
        TextView pendingTab = (TextView) ((ViewGroup) activity.findViewById(R.id.tab_fragment_alarms)).getChildAt(0);
        // The pending total is the number in the first tab's label once its text prefix is
        // removed.
        int total = Integer.parseInt(pendingTab.getText().toString().replace("待处理：", ""));
        // Scrolling to index 14, one past the last loaded row, makes the list load its next page,
        // and the wait ends when the row count reaches the total.
        pending.mRecyclerView.scrollToPosition(14);
        MainLooper.runUntil(() -> pending.alarmAdapter.getData().size() == total);
    }

    @Test
    public void playingTheCameraOfAnAlarmClaimsIt() throws Exception {
        select(16);
        // Alarm 16 plays its camera as a look-back, which shows in the play URL.
        assertTrue(pending.playUrl.contains("playtype=lookback"));
        claim();
        MainLooper.runUntil(() -> pending.mVideoView.isPlaying());
    }

    @Test
    public void callingOpensTheDiallerWithTheAlarmersNumber() throws Exception {
        TreatedInfo info = select(16);
        pending.mCallOperation.performClick();
        // The call dialog has no input, so it is confirmed without typing anything.
        confirm(null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + info.getPhone(), dial.getData().toString());
    }

    @Test
    public void aReportNeedsAReasonAndIsSent() throws Exception {
        select(15);
        claim();
        pending.mReportOperation.performClick();
        // A blank reason must leave the dialog showing, which means nothing was sent.
        confirm("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm("可疑人员徘徊");
        waitForMessage("上报成功");
        // A reported alarm stays in the pending list and is marked as reported. The contains check
        // comes first so indexOf never returns -1 here.
        MainLooper.runUntil(() -> ids().contains(15L)
                && ((TreatedInfo) pending.alarmAdapter.getItem(ids().indexOf(15L))).isReported());
    }

    @Test
    public void aSubmittedAlarmLeavesThePendingListAndIsRecorded() throws Exception {
        select(14);
        claim();
        pending.mSubmitOperation.performClick();
        confirm("已到场");
        waitForMessage("提交成功");
        // A submitted alarm is also recorded in the local AlarmDatabase under its id and the
        // manager.
        assertNotNull(AlarmDatabase.findRecord(14, "snowadmin"));
        MainLooper.runUntil(() -> !ids().contains(14L));
    }

    @Test
    public void aRelievedAlarmLeavesThePendingList() throws Exception {
        select(13);
        claim();
        pending.mRelieveOperation.performClick();
        // The relieve dialog's text begins with the selected alarm's address, and its middle
        // button confirms the relief.
        waitForMessage(((TreatedInfo) pending.alarmAdapter.getSelectedItem()).getAddress());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_midbtn).performClick();
        MainLooper.runUntil(() -> !ids().contains(13L));
    }

    /**
     * Rebuilt on each call, because the adapter's data changes as the list reloads.
     */
    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (Object o : pending.alarmAdapter.getData()) {
            ids.add(((TreatedInfo) o).getId());
        }
        return ids;
    }
}
