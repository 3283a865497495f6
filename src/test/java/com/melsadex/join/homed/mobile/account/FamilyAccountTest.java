/*
 * Robolectric tests that drive alice's account screens against the server StandInServer runs on
 * loopback, then check the outcome through the server's own user-info answers or the screens'
 * lists. Each test starts from a fresh login as alice, so tests that log in as a new member don't
 * carry that session forward. The helpers chain screens the way the app does: the activity a click
 * starts is read back with Screens.nextStarted and built by hand. userInfo waits for the server's
 * answer to a request before parsing it. familyEntry opens a page from the family list, and apply
 * fills the account form and returns the login intent its dialog starts.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.util.ApiClient;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import standin.MobileRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The signed-in super user (alice) and her home's accounts. */
@RunWith(RobolectricTestRunner.class)
public class FamilyAccountTest {

    /**
     * Runs once for the class, before any test or login.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void login() throws Exception {
        // Every test begins as alice; a test that logs in as frank or erin leaves that session
        // only until the next test's login.
        assertEquals(3, Session.login("alice", "alice123"));
    }

    /**
     * Sends one getUserInfo request, then pumps MainLooper until the callback has stored a
     * non-null body, and parses that body as JSON.
     */
    private static JSONObject userInfo(String userId) throws Exception {
        // Holds the body for the callback, since a lambda cannot assign a local variable.
        AtomicReference<String> body = new AtomicReference<>();
        ApiClient.getInstance().getUserInfo(userId, body::set);
        MainLooper.runUntil(() -> body.get() != null);
        return new JSONObject(body.get());
    }

    /** The family page (the mine tab's 家庭成员) as the super user sees it: the entry of that title opens its page. */
    private static FragmentActivity familyEntry(String title) throws Exception {
        // The type extra 105 opens the family page, as the doc comment above names it; setup takes
        // the activity through create, start and resume.
        FragmentActivity family = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 105)).setup().get();
        // The titled entries are siblings of the list in its parent, so they are scanned as
        // children rather than through an adapter.
        ViewGroup page = (ViewGroup) family.findViewById(R.id.listview).getParent();
        // The loop does not stop at the first match, so every child with that title is clicked;
        // children without a setitem_title view are skipped by the null check.
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView name = page.getChildAt(i).findViewById(R.id.setitem_title);
            if (name != null && title.equals(name.getText().toString())) {
                page.getChildAt(i).performClick();
            }
        }
        // Robolectric only records the intent a click starts, so the started ChangeInfoActivity is
        // built from that intent here.
        FragmentActivity opened = Robolectric.buildActivity(ChangeInfoActivity.class, Screens.nextStarted(family)).setup().get();
        // The fragment in fragment_changeinfo can be attached after setup returns, so the helper
        // waits for it before handing the page back.
        MainLooper.runUntil(() -> opened.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) != null);
        return opened;
    }

    /** The row of the join page's request by the user, or null. */
    private static View requestOf(ListView requests, String user) {
        // getView with a null convertView inflates a fresh row on each call, and callers click
        // controls on these rows.
        for (int i = 0; i < requests.getAdapter().getCount(); i++) {
            View row = requests.getAdapter().getView(i, null, requests);
            TextView name = row.findViewById(R.id.username);
            // contentEquals compares with the CharSequence text directly, without a toString.
            if (name != null && user.contentEquals(name.getText())) {
                return row;
            }
        }
        // Returning null lets callers wait both for a request to appear and for it to be gone.
        return null;
    }

    /** Fills the account form with the new user's name and takes its dialog's offer to log in: the login screen's intent. */
    private static Intent apply(FragmentActivity host, String name) throws Exception {
        // The new user's name goes into both the user name and the nickname fields.
        type(host, R.id.input_username, name);
        type(host, R.id.input_nickname, name);
        host.findViewById(R.id.apply_family).performClick();
        // The dialog tagged clearcache only appears once the server has answered the submit, so
        // the helper waits for it.
        MainLooper.runUntil(() -> host.getSupportFragmentManager().findFragmentByTag("clearcache") != null);

        View dialog = host.getSupportFragmentManager().findFragmentByTag("clearcache").getView();
        // The dialog text is read before the right button is clicked, because that click is what
        // leads on to login.
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        dialog.findViewById(R.id.dialog_right).performClick();
        Intent login = Screens.nextStarted(host);
        assertEquals(name, login.getStringExtra("username"));
        // The generated initial password must appear in the dialog's text and is also passed on as
        // the pwd extra.
        assertTrue(text.contains(login.getStringExtra("pwd")));
        return login;
    }

    /**
     * Sets the text directly on the view the id finds; an id missing from the screen makes setText
     * throw NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void theNicknameIsChangedOnTheServer() throws Exception {
        Activity page = Screens.myCentreRow("昵称");
        MainLooper.runUntil(() -> page.findViewById(R.id.input_nick) != null);
        type(page, R.id.input_nick, "Ally");
        page.findViewById(R.id.title_right).performClick();
        // Each round of the wait sends a new getUserInfo request, so it ends only when the server
        // reports the nickname Ally.
        MainLooper.runUntil(() -> "Ally".equals(userInfo("50001").optString("nick_name")));
    }

    /** The centre's 手机号绑定 page with this number, its SMS code as sent to the user: the page's last word. */
    private static String phonePage(String number) throws Exception {
        // Opens the centre row; the fragment is read through PhoneBindFragment's fields rather
        // than found by view id.
        FragmentActivity page = (FragmentActivity) Screens.myCentreRow("手机号绑定");
        MainLooper.runUntil(() -> page.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo) != null);
        PhoneBindFragment form = (PhoneBindFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_changeinfo);
        form.phoneInput.setText(number);
        form.sendButton.performClick();
        // The SMS code is looked up by the user name alice, and is the code the submit sends back.
        MainLooper.runUntil(() -> MobileRoutes.smsSentTo("alice") != null);
        form.codeInput.setText(MobileRoutes.smsSentTo("alice"));
        form.submitButton.performClick();
        // The page finishes once the server has accepted the code, and the result is the text of
        // the latest toast.
        MainLooper.runUntil(page::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theBoundPhoneIsUnboundAndANewOneBoundAfterAnSmsCheck() throws Exception {
        // 13800000001 is the number already bound, so going through the page with it unbinds it
        // and the server's telephone becomes empty.
        assertEquals("已解除绑定", phonePage("13800000001"));
        assertEquals("", userInfo("50001").optString("telephone"));
        // now unbound, the row binds a new number
        assertEquals("绑定成功", phonePage("13900000009"));
        // With no number bound, the same page binds the new number, and the server now reports it.
        assertEquals("13900000009", userInfo("50001").optString("telephone"));
    }

    @Test
    public void aMemberAddedFromTheFamilyPageCanLogInWithTheInitialPassword() throws Exception {
        FragmentActivity host = familyEntry("添加成员");
        // frank's initial password comes from the dialog shown after the form is submitted.
        Intent login = apply(host, "frank");
        // The login with that password must give the same result, 3, as alice's own login.
        assertEquals(3, Session.login("frank", login.getStringExtra("pwd")));
    }

    @Test
    public void aMemberJoinsWithTheScannedCodeOnceTheSuperUserApproves() throws Exception {
        // the join code of alice's home, as the join page's QR code carries it
        FragmentActivity host = Screens.host(AddAccountFragment.newInstance("TOKEN" + AppConfig.userId, AppConfig.homeId), R.id.fragment_holder);
        // a name too short gets a passing tip, and the form stays for a correction
        type(host, R.id.input_username, "er");
        // A two-letter name is too short, so submitting shows a tip instead of sending a request.
        type(host, R.id.input_nickname, "er");
        host.findViewById(R.id.apply_family).performClick();
        // Runs the pending fragment transaction at once, so the tip dialog is attached before the
        // check below.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("autotipDialog"));
        // The same form, still open after the tip, is refilled with a valid name and submitted.
        Intent login = apply(host, "erin");

        // the request on alice's join page (her session kept); approved, erin logs in to the home
        int home = AppConfig.homeId;
        // apply has not logged anyone in, so the join page is opened in alice's session and lists
        // erin's request.
        FragmentActivity page = Screens.host(new EnterCodeFragment(), R.id.fragment_holder);
        ListView requests = page.findViewById(R.id.applylist);
        MainLooper.runUntil(() -> requestOf(requests, "erin") != null);
        // Clicking ok approves the request; the row then drops out of the list.
        requestOf(requests, "erin").findViewById(R.id.ok).performClick();
        MainLooper.runUntil(() -> requestOf(requests, "erin") == null);
        assertEquals(3, Session.login("erin", login.getStringExtra("pwd")));
        // After erin's login, the home id must be the one alice had, showing erin joined alice's
        // home.
        assertEquals(home, AppConfig.homeId);
    }

    @Test
    public void aMembersProfileIsShownAndTheMemberIsUnlinked() throws Exception {
        // The userid extra selects the member; the nickname extra is Bob.
        Activity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userid", "50002").putExtra("nickname", "Bob")).setup().get();
        ListView list = profile.findViewById(R.id.mycenter_list);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        // Row 2 of the profile list shows the user name, bob, which the server returns.
        View nameRow = list.getAdapter().getView(2, null, list);
        assertEquals("bob", ((TextView) nameRow.findViewById(R.id.mycenter_info)).getText().toString());

        // The unlink button sits on the last row; its dialog, tagged cancel relevance, is
        // confirmed with the left button.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.cancel_relevance).performClick();
        ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("cancel relevance")
                .getView().findViewById(R.id.dialog_left).performClick();
        MainLooper.runUntil(profile::isFinishing);
        // Once unlinked, the member's home_list from the server is empty.
        assertEquals(0, userInfo("50002").getJSONArray("home_list").length());
    }

    @Test
    public void myOrdersListTheHomesOrders() throws Exception {
        FragmentActivity host = Screens.host(new MyOrderFragment(), R.id.fragment_holder);
        // Both the list view and its adapter can be missing at first, so the wait checks both.
        MainLooper.runUntil(() -> {
            ListView list = host.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null;
        });
        // The home has exactly one order on the server.
        assertEquals(1, ((ListView) host.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void theMultiScreenHelperFindsTheHomesBox() throws Exception {
        // the box is on: its push link is open
        WebSocketClient box = new WebSocketClient(URI.create(AppConfig.defaultChatServerUrl
                + "?userid=" + AppConfig.userId + "&deviceid=200001&accesstoken=" + AppConfig.accessToken)) {
            // The box only has to hold its link open, so the four callbacks the WebSocketClient
            // class requires do nothing.
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String frame) {
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // connectBlocking returns once the handshake is done, so the server already counts the box
        // as online when the helper looks for it.
        box.connectBlocking();
        FragmentActivity host = Screens.host(MultiScreenHelpFragment.newInstance("遥控器"), R.id.fragment_holder);
        TextView status = host.findViewById(R.id.top_text);
        // The status text changes once the box is found; the wait is on its prefix, and the full
        // text is then checked.
        MainLooper.runUntil(() -> status.getText().toString().startsWith("机顶盒已上线"));
        // The status names the box's user and its device id, 200001, separated by two spaces.
        assertEquals("机顶盒已上线：alice  200001", status.getText().toString());
        // Closes the box's link before the test ends.
        box.closeBlocking();
    }

    @Test
    public void aJoinRequestIsListedAndApproved() throws Exception {
        FragmentActivity host = familyEntry("扫码加入");
        ListView requests = host.findViewById(R.id.applylist);
        // The join page lists two pending requests; the wait ends once both have loaded.
        MainLooper.runUntil(() -> requests.getAdapter().getCount() == 2);
        View dave = requests.getAdapter().getView(0, null, requests);
        assertEquals("dave", ((TextView) dave.findViewById(R.id.username)).getText().toString());
        // Approving dave, the first row, leaves one request in the list.
        dave.findViewById(R.id.ok).performClick();
        MainLooper.runUntil(() -> requests.getAdapter().getCount() == 1);
    }

    @Test
    public void theFamilysSharesAreListedAndMineAreDeleted() throws Exception {
        // Type 111 lists the shares received from the family, here one titled 星际旅行.
        FragmentActivity received = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 111)).setup().get();
        ListView shares = received.findViewById(R.id.listview);
        MainLooper.runUntil(() -> shares.getAdapter().getCount() == 1);
        assertEquals("星际旅行", ((TextView) shares.getAdapter().getView(0, null, shares).findViewById(R.id.name)).getText().toString());

        // Type 113 lists the shares alice sent, here one.
        FragmentActivity sent = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 113)).setup().get();
        ListView mine = sent.findViewById(R.id.listview);
        MainLooper.runUntil(() -> mine.getAdapter().getCount() == 1);
        // 全选, then 取消 leaves nothing chosen: a 删除 in the next edit deletes nothing
        sent.findViewById(R.id.title_right).performClick();
        sent.findViewById(R.id.allSelect).performClick();
        sent.findViewById(R.id.title_right).performClick();
        sent.findViewById(R.id.title_right).performClick();
        assertEquals("删除", ((TextView) sent.findViewById(R.id.delete)).getText().toString());
        // With nothing chosen, this delete must not remove the share.
        sent.findViewById(R.id.delete).performClick();
        // There is nothing to wait on for a delete that does nothing, so the looper is pumped for
        // one second of wall time before the count is checked.
        long settled = System.currentTimeMillis() + 1000;
        MainLooper.runUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, mine.getAdapter().getCount());
        // Selecting all and deleting removes the one share, and the empty view is then shown.
        sent.findViewById(R.id.allSelect).performClick();
        sent.findViewById(R.id.delete).performClick();
        MainLooper.runUntil(() -> sent.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }
}
