/*
 * Runs the anchor's room moderation against StandInServer as alice, in room 4208000029. One test
 * goes from alice's own profile page into the room settings and checks its pager of three lists.
 * The other acts on viewer Bob (50002) through two helpers. act opens his card, waits for the
 * wanted button label, clicks it and waits for the card to close. list adds a list page to the
 * host and waits for its row count. Between them, toasts and row counts show that each change has
 * landed.
 */
package com.melsadex.join.mobile.live;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.mobile.live.anchor.AudienceFragment;
import com.melsadex.join.mobile.live.anchor.BackListFragment;
import com.melsadex.join.mobile.live.anchor.LiveSetFragment;
import com.melsadex.join.mobile.live.anchor.RoomMangerFragment;
import com.melsadex.join.mobile.live.entity.RoomUserListResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Room settings: the anchor's lists, acting on one viewer and finding the viewer on the gag and manager lists. */
@RunWith(RobolectricTestRunner.class)
public class RoomModerationTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    /**
     * Waits for the exact label, not just for the view, so the click only lands once the button
     * reads the action the caller means to take.
     */
    private static Button act(FragmentActivity host, int button, String label) throws Exception {
        RoomUserListResponse.RoomUser bob = new RoomUserListResponse.RoomUser();
        bob.user_id = 50002;
        bob.nick_name = "Bob";
        AudienceFragment card = AudienceFragment.createWithUserType2("4208000029", bob);
        card.show(host.getSupportFragmentManager(), "viewer");
        MainLooper.runUntil(() -> card.getView() != null
                && label.contentEquals(((Button) card.getView().findViewById(button)).getText()));
        Button action = (Button) card.getView().findViewById(button);
        action.performClick();
        // Returns only once the card has left the fragment manager, so the next card or list
        // starts with it gone.
        MainLooper.runUntil(() -> !card.isAdded());
        return action;
    }

    private static ListView list(FragmentActivity host, Fragment page, int rows) throws Exception {
        // commitNow attaches the page at once, so getView is not null on the next line; a plain
        // commit would leave the page pending on the looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(R.id.message_listview);
        // The count is waited for rather than read, because the adapter fills in after the page is
        // attached.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void theAnchorsOwnHomePageOpensTheRoomSettingsWithTheirThreeLists() throws Exception {
        LiveSignIn.as("alice", "alice123");
        Intent own = new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class).putExtra("type", 0);
        UserInformationActivity page = Robolectric.buildActivity(UserInformationActivity.class, own).setup().get();
        TextView room = (TextView) page.findViewById(R.id.tv_live_room_id);
        // The room id appearing shows the profile has loaded, so the settings entry is ready to
        // click.
        MainLooper.runUntil(() -> "4208000029".contentEquals(room.getText()));
        page.findViewById(R.id.layout_auth_manger).performClick();
        MainLooper.runUntil(() -> page.getSupportFragmentManager().findFragmentByTag("liveSetFragment") != null);
        LiveSetFragment settings = (LiveSetFragment) page.getSupportFragmentManager().findFragmentByTag("liveSetFragment");
        ViewPager lists = (ViewPager) settings.getView().findViewById(R.id.live_pager);
        assertEquals(3, lists.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        assertEquals("房管列表", lists.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void aGaggedViewerIsListedUntilReleasedAndAManagerUntilTakenBack() throws Exception {
        LiveSignIn.as("alice", "alice123");
        // A bare FragmentActivity only hosts the cards and list pages, so no app screen's own
        // loading runs beside them.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        act(host, R.id.btn_speak, "禁言");
        assertEquals("已将Bob禁言", ShadowToast.getTextOfLatestToast());
        ListView gagged = list(host, BackListFragment.newInstance(0, "4208000029"), 1);
        // getView(0, null, …) builds row 0 afresh from the adapter; clicking its cancel_gag
        // releases Bob, and the list then drops to 0 rows.
        gagged.getAdapter().getView(0, null, gagged).findViewById(R.id.cancel_gag).performClick();
        MainLooper.runUntil(() -> gagged.getAdapter().getCount() == 0);
        assertEquals("已解除Bob的禁言", ShadowToast.getTextOfLatestToast());

        act(host, R.id.btn_set_manger, "设为房管");
        assertEquals("已将Bob设为房管", ShadowToast.getTextOfLatestToast());
        // a card closed before Bob's manager flag comes drops the answer
        SlowAnswers.holdNext("live/blacklist/get_user_info", 200);
        RoomUserListResponse.RoomUser bob = new RoomUserListResponse.RoomUser();
        bob.user_id = 50002;
        AudienceFragment closed = AudienceFragment.createWithUserType2("4208000029", bob);
        closed.show(host.getSupportFragmentManager(), "closed");
        // Idles once so the card is shown and has sent its user-info request before it is
        // dismissed.
        shadowOf(host.getMainLooper()).idle();
        closed.dismiss();
        // A real sleep, not looper time, lets the held answer come back; the next idle then runs
        // what that answer posted after the card is gone, and the test only goes on if that does
        // not fail.
        Thread.sleep(1000);
        shadowOf(host.getMainLooper()).idle();
        ListView managers = list(host, RoomMangerFragment.newInstance("4208000029"), 1);
        managers.getAdapter().getView(0, null, managers).findViewById(R.id.cancel_gag).performClick();
        MainLooper.runUntil(() -> "已取消Bob的房管".equals(ShadowToast.getTextOfLatestToast()));
    }
}
