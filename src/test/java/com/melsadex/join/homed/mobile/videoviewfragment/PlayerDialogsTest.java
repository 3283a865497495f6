/*
 * Exercises the player's dialogs by showing each one in a bare FragmentActivity and clicking into
 * its views. Each dialog is given a Player that logs every callback as a string, so a test asserts
 * on the first entry of that log. The channel switcher needs a logged-in session and the server
 * before its list fills. The last test drives the media controller's brightness gesture against a
 * layout built by hand.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.widget.VideoMediaController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's side dialogs tell the player what was picked; the gesture helper adjusts volume and light. */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the channel list request has a server to
        // reach.
        StandInServer.startOnLoopback();
    }

    /** Records what the dialogs report. */
    static class Player implements OnFragmentListener {
        /**
         * Entries are appended in call order; tests read index 0 as the first callback.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onChannelSwitch(String title, String channelId, String eventId) {
            // The event id is not recorded, so the checks cover only the title and the channel id.
            calls.add("channel " + title + " " + channelId);
        }

        @Override
        public void onVideoSelected(String title, String videoId, String eventId) {
            // Only the video id is logged; the title and event id are dropped.
            calls.add("video " + videoId);
        }

        @Override
        public void onFavoriteToggle() {
            calls.add("favourite");
        }
    }

    /**
     * Shows the dialog under the tag dialog and runs pending transactions at once, so getView() is
     * non-null when this returns. The activity is returned for lookups by that tag.
     */
    private static FragmentActivity show(DialogFragment dialog) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void theChannelSwitcherListsThePlayableChannelsAndSwitchesToTheOneTapped() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        Player player = new Player();
        ChannelSwitchFragment dialog = ChannelSwitchFragment.newInstance("4002", player);
        show(dialog);
        ListView list = dialog.getView().findViewById(R.id.channelswitch_listview);
        // The adapter is set only after the channels arrive, so the looper is pumped until it
        // exists.
        MainLooper.runUntil(() -> list.getAdapter() != null);

        // Three playable channels come back. Row 0 is 综合频道 with id 4001, not the 4002 passed in as
        // the current channel.
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("channel 综合频道 4001", player.calls.get(0));
        // Dismissal is posted, so the looper is idled before checking that the dialog has been
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theMoreDialogTogglesTheFavourite() {
        Player player = new Player();
        // true marks the item as already a favourite, and the button then reads T and 已收藏 on two
        // lines.
        MoreFragment dialog = MoreFragment.newInstance(true, 2, player);
        show(dialog);
        Button favourite = dialog.getView().findViewById(R.id.more_favorite);
        assertEquals("T\n已收藏", favourite.getText().toString());
        favourite.performClick();
        assertEquals("favourite", player.calls.get(0));
    }

    @Test
    public void theEpisodeGridPlaysTheEpisodeTapped() {
        // Two episodes, v1 and v2, with series indices 1 and 2; v1 is passed below as the one
        // playing.
        SeriesInfoListObject series = new Gson().fromJson("{\"video_list\":["
                + "{\"video_id\":\"v1\",\"series_idx\":\"1\"},{\"video_id\":\"v2\",\"series_idx\":\"2\"}]}", SeriesInfoListObject.class);
        Player player = new Player();
        TVShowFragment dialog = new TVShowFragment("v1", series, player);
        show(dialog);
        ListView list = dialog.getView().findViewById(R.id.tvshow_list);
        // Within row 0, the first cell of its second child is the one tied to v2, as the assertion
        // below shows.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("video v2", player.calls.get(0));
    }

    @Test
    public void theSettingsDialogStoresSkippingTheOpening() {
        FragmentActivity activity = show(new VideoSetFragment());
        // The dialog was passed in as a fresh instance, so it is found again by the tag that show
        // used.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Tapping the start option writes jumpstart true to the settings preferences and sets its
        // icon to icon_select.
        dialog.getView().findViewById(R.id.text_start).performClick();
        assertTrue(activity.getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE).getBoolean("jumpstart", false));
        assertEquals(activity.getString(R.string.icon_select), ((TextView) dialog.getView().findViewById(R.id.icon_start)).getText().toString());
    }

    @Test
    public void brightnessGesturesStopAtFullLight() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout controls = new LinearLayout(activity);
        // The controller is built over this layout, which carries views with the start and end
        // time ids.
        for (int id : new int[]{R.id.start_time, R.id.end_time}) {
            TextView time = new TextView(activity);
            time.setId(id);
            controls.addView(time);
        }
        activity.setContentView(controls);
        VideoMediaController controller = new VideoMediaController(controls);
        TextView value = new TextView(activity);
        // The second hint view receives the brightness as a whole-number percentage.
        controller.setHintViews(new TextView(activity), value);

        controller.adjustBrightness(0.5f);
        assertEquals("51", value.getText().toString());
        // A step of 2 is clamped: window brightness stops at 1.0 and the text at 100.
        controller.adjustBrightness(2f);
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("100", value.getText().toString());
    }
}
