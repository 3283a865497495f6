/*
 * Runs as alice, logged in before each test, and works on member 50002. The first test goes from
 * the member list to that member's rules and then to its viewing periods, each screen built from
 * the intent the previous click started. The second test turns a channel off and on for the member
 * on the add-channel page, then reloads to confirm the change holds. It also reloads twice with a
 * blank and an unparsable answer and checks the row count does not change. listOf waits for a
 * list's adapter before returning it, because the lists fill only after the server answers.
 */
package com.melsadex.join.homed.mobile.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OneAnswer;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home's super user (alice) sets what a member (bob) may watch, and when. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void login() throws Exception {
        // @Before runs before every test, so each test starts logged in.
        assertEquals(3, Session.login("alice", "alice123"));
    }

    private static ListAdapter listOf(Activity activity) throws Exception {
        ListView list = activity.findViewById(R.id.listview);
        // The adapter is set only once the screen's data has arrived, so reading it earlier would
        // give null.
        MainLooper.runUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    private static String title(ListAdapter adapter, int position) {
        // Builds a fresh row with no recycled view and no parent, and reads its title.
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.setitem_title)).getText().toString();
    }

    @Test
    public void theMemberListLeadsToTheMembersRulesAndViewingPeriods() throws Exception {
        Activity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        ListAdapter memberRows = listOf(members);
        assertEquals(1, memberRows.getCount());
        // Clicking a row built straight from the adapter starts the rules screen for that member.
        memberRows.getView(0, null, null).performClick();
        Intent rules = Screens.nextStarted(members);
        // The member's id travels to the rules screen in the "userid" extra.
        assertEquals("50002", rules.getStringExtra("userid"));

        Activity ruleScreen = Robolectric.buildActivity(MemberRuleActivity.class, rules).setup().get();
        listOf(ruleScreen).getView(0, null, null).performClick();
        Activity periods = Robolectric.buildActivity(PeriodListActivity.class, Screens.nextStarted(ruleScreen)).setup().get();
        assertEquals("每天 08:00-22:00", title(listOf(periods), 0));
    }

    @Test
    public void turningAChannelOffHidesItFromTheMemberAndOnShowsItAgain() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(AddChannelActivity.class,
                new Intent().putExtra("userid", "50002")).setup().get();
        // The page's first fragment is the ChannelPage that holds the channel list.
        ChannelPage page = (ChannelPage) screen.getSupportFragmentManager().getFragments().get(0);
        ListView list = page.listView;
        MainLooper.runUntil(() -> list.getAdapter() != null);
        // This item object is kept so its is_hide field can be watched as the toggle updates it.
        ProgramListObject.ProgramListItem channel = (ProgramListObject.ProgramListItem) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        View slide = row.findViewById(R.id.slide_switch);

        // MotionEvent.obtain takes down time, event time, action, x, y and meta state, and a lone
        // ACTION_UP sent to the switch flips it.
        slide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One flip sets is_hide to 2, and the second flip below brings it back to 0.
        MainLooper.runUntil(() -> channel.getIs_hide() == 2);
        page.loadData();
        // After loadData the list holds new items, and the first one must still read 2.
        MainLooper.runUntil(() -> ((ProgramListObject.ProgramListItem) list.getAdapter().getItem(0)).getIs_hide() == 2);

        ProgramListObject.ProgramListItem reloaded = (ProgramListObject.ProgramListItem) list.getAdapter().getItem(0);
        View slideAgain = list.getAdapter().getView(0, null, list).findViewById(R.id.slide_switch);
        slideAgain.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        MainLooper.runUntil(() -> reloaded.getIs_hide() == 0);

        // a blank or unparsable answer leaves the list as it was
        int shown = list.getAdapter().getCount();
        for (String answer : new String[]{"", "<html>"}) {
            // OneAnswer.next is given this body for the next homed/program/get_list request.
            OneAnswer.next("homed/program/get_list", answer);
            page.loadData();
            // Nothing visible changes here, so there is no condition to wait on: the sleep lets
            // the request finish, and idle() then runs what it posted to the main looper.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, list.getAdapter().getCount());
    }
}
