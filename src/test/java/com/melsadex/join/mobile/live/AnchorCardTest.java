/*
 * Drives the anchor card a viewer opens, and the report dialog and home page reached from it,
 * against the loopback server. The helper open shows a card and waits until its name field is
 * filled, which means the profile answer has been applied. The first test walks the report and the
 * home page through to a replay intent. The second uses SlowAnswers to hold server answers back so
 * they arrive after the card or the report has been dismissed, then checks that nothing is left
 * showing.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mobile.live.audience.AnchorFragment;
import com.melsadex.join.mobile.live.audience.ComfirmReportFragment;
import com.melsadex.join.mobile.live.entity.RoomEventItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A viewer's card of the anchor: reporting the anchor, and the anchor's home page with its replays. */
@RunWith(RobolectricTestRunner.class)
public class AnchorCardTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * Shows a new card built from the ids 4208000029 and 50001 and returns only once its name view
     * holds the anchor's name, so callers click controls that already have data behind them.
     */
    private static AnchorFragment open(FragmentActivity host) throws Exception {
        AnchorFragment card = AnchorFragment.newInstance("4208000029", "50001");
        card.show(host.getSupportFragmentManager(), "anchor");
        // getView() is null until the dialog fragment has created its view, so it is checked
        // before the text lookup.
        MainLooper.runUntil(() -> card.getView() != null
                && "Alice".contentEquals(((TextView) card.getView().findViewById(R.id.tv_name)).getText()));
        return card;
    }

    @Test
    public void theCardReportsTheAnchorAndOpensTheHomePageWhoseReplaysPlay() throws Exception {
        LiveSignIn.as("bob", "bob123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        open(host).getView().findViewById(R.id.layout_report).performClick();
        MainLooper.runUntil(() -> host.getSupportFragmentManager().findFragmentByTag("ComfirmReportFragment") != null);
        ComfirmReportFragment report = (ComfirmReportFragment) host.getSupportFragmentManager().findFragmentByTag("ComfirmReportFragment");
        // Submitting with no reason chosen raises only the toast asking for a reason; the same
        // report view is used again below, after a reason is picked.
        report.getView().findViewById(R.id.btn_submit_report).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        GridView reasons = (GridView) report.getView().findViewById(R.id.report_gridview);
        // The grid's adapter builds a fresh item view for position 1, the second reason, and its
        // content child is clicked directly without the grid laying it out.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.content).performClick();
        report.getView().findViewById(R.id.btn_submit_report).performClick();
        // The success toast appears only after the report answer comes back, so the test waits on
        // the toast text instead of asserting at once.
        MainLooper.runUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new card is shown for the home-page path; the intent it starts is handed to
        // Robolectric to build UserInformationActivity.
        open(host).getView().findViewById(R.id.btn_home_page).performClick();
        Intent home = shadowOf(host).getNextStartedActivity();
        UserInformationActivity page = Robolectric.buildActivity(UserInformationActivity.class, home).setup().get();
        // A count of two in the page's adapter means the anchor's two replay events have arrived.
        MainLooper.runUntil(() -> page.adapter.getCount() == 2);
        assertEquals("Alice", ((TextView) page.findViewById(R.id.name)).getText().toString());
        ListView events = (ListView) page.findViewById(R.id.listview);
        // Tapping the poster of event 0 starts the replay activity with that event, id 7002, and
        // from_page 1 as extras.
        page.adapter.getView(0, null, events).findViewById(R.id.poster).performClick();
        Intent replay = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoLookBackActivity_KSY.class.getName(), replay.getComponent().getClassName());
        assertEquals(7002, ((RoomEventItem) replay.getSerializableExtra("RoomEventItem")).event_id);
        assertEquals(1, replay.getIntExtra("from_page", 0));
    }

    @Test
    public void answersThatComeAfterTheCardOrTheReportIsClosedAreDropped() throws Exception {
        LiveSignIn.as("bob", "bob123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // holdNext delays the next answer on the named path, so the card is dismissed while its
        // profile answer is still held.
        SlowAnswers.holdNext("live/user/get_info", 200);
        AnchorFragment card = AnchorFragment.newInstance("4208000029", "50001");
        card.show(host.getSupportFragmentManager(), "anchor");
        // Idling the main looper lets the show transaction run and the request go out before
        // dismiss is called.
        shadowOf(host.getMainLooper()).idle();
        card.dismiss();

        SlowAnswers.holdNext("live/user/send_request", 200);
        ComfirmReportFragment report = ComfirmReportFragment.newInstance("50001");
        report.show(host.getSupportFragmentManager(), "report");
        shadowOf(host.getMainLooper()).idle();
        GridView reasons = (GridView) report.getView().findViewById(R.id.report_gridview);
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.content).performClick();
        report.getView().findViewById(R.id.btn_submit_report).performClick();
        // Dismissed straight after submit, while the held answer to send_request is still pending.
        report.dismiss();
        // The sleep gives the held answers time to come back, and the idle that follows runs
        // whatever callbacks they posted to the main looper, so a late callback on the dismissed
        // fragments runs here.
        Thread.sleep(1500);
        shadowOf(host.getMainLooper()).idle();
        // The report fragment is still gone after the late answers, so they did not show it again.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("report"));
    }
}
