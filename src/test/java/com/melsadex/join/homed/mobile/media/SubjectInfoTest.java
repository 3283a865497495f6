/*
 * Opens the subject screen for subject 80001 as a logged-in user and checks its title. It then
 * works through the page in order: it turns the favourite on, shares to QQ and expects a failure
 * toast, scrolls the grid to its end so a further page loads, and taps a programme so the movie
 * player opens and plays it. The activity, grid and adapter are shared across these steps.
 * Screens.runUntil waits for each server-driven change before the next step reads it, so the steps
 * only hold in this order.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketAdapter;

import com.melsadex.join.homed.entity.SubjectListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/** A subject page: its head, favourite, share, a grid that asks for the next page at its end, and a programme tapped there plays. */
@RunWith(RobolectricTestRunner.class)
public class SubjectInfoTest {

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs this once, before any test of the class.
        StandInServer.startOnLoopback();
    }

    @Test
    public void theSubjectIsFavouredItsGridPagesAndAProgrammePlays() throws Exception {
        // The test expects 3 back from this login, the same result the other tests here expect for
        // alice.
        assertEquals(3, Session.login("alice", "alice123"));
        SubjectInfoActivity subject = Robolectric.buildActivity(SubjectInfoActivity.class,
                new Intent().putExtra("id", "80001")).setup().get();
        ListView grid = (ListView) subject.findViewById(R.id.HFreeListView);
        // The grid's adapter is read in two ways: getItems() counts programmes and getCount()
        // counts rows.
        BucketAdapter<?> programmes = (BucketAdapter<?>) grid.getAdapter();
        // The first page is 30 programmes, which makes 10 rows at three per row.
        Screens.runUntil(() -> programmes.getItems().size() == 30);
        // the subject's content type (1100) lays its programmes out three to a row
        assertEquals(10, programmes.getCount());
        assertEquals("太行山水", ((TextView) subject.findViewById(R.id.title_text)).getText().toString());

        // The favourite state shows as icon text, so it is compared against the two string
        // resources.
        TextView favourite = (TextView) subject.findViewById(R.id.title_right);
        assertEquals(subject.getString(R.string.icon_detail_favorite_unselected), favourite.getText().toString());
        favourite.performClick();
        // contentEquals compares the CharSequence from getText() without needing a String, and the
        // loop waits for the server's answer to switch the icon.
        Screens.runUntil(() -> subject.getString(R.string.icon_detail_favorite_selected).contentEquals(favourite.getText()));

        // shared to QQ (not installed here)
        subject.findViewById(R.id.title_right_share).performClick();
        // Runs the dialog's pending transaction now, so findFragmentByTag below can find it.
        subject.getSupportFragmentManager().executePendingTransactions();
        ((PortalShareDialog) subject.getSupportFragmentManager().findFragmentByTag("PortalShareDialog")).getView()
                .findViewById(R.id.share_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Reaching the last row makes the grid ask for the next page.
        grid.smoothScrollToPosition(grid.getCount() - 1);
        // That page adds 3 programmes, 30 to 33, giving 11 rows with the last one full.
        Screens.runUntil(() -> programmes.getItems().size() == 33);

        // the last row's first programme, tapped: the series player plays that episode
        View programme = ((ViewGroup) ((ViewGroup) programmes.getView(programmes.getCount() - 1, null, grid)).getChildAt(0)).getChildAt(0);
        programme.performClick();
        // Screens.nextStarted gives the intent that the tap started, and the player is built from
        // it.
        VideoView_Movie player = Robolectric.buildActivity(VideoView_Movie.class, Screens.nextStarted(subject)).setup().get();
        Screens.runUntil(((VideoSurface) player.findViewById(R.id.videoview_video))::isPlaying);
        // The tapped tile's tag carries its SubjectItem, and the player must show that item's
        // name.
        assertEquals(((SubjectListObject.SubjectItem) programme.getTag()).name,
                ((TextView) player.findViewById(R.id.video_name)).getText().toString());
    }
}
