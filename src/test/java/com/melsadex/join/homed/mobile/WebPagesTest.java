package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsadex.alarm.ui.user.SnowActivity;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.mobile.activity.MultiWebUrlActivity;
import com.melsadex.join.homed.mobile.ad.AdWebViewActivity;
import com.melsadex.join.homed.mobile.bean.WisdomCircleObj;
import com.melsadex.join.homed.mobile.widget.X5WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages of the main tabs: a home module opens its page (with the JS bridge) on the
 * server's host, a module of several links lists them, the wisdom tab shows its sections and a
 * tap opens one (its alarm entry the alarm part), the hidden city tab loads its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WebPagesTest {
    private static String server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.startOnLoopback();
    }

    @Test
    public void aHomeModuleOpensItsPageFromTheServerWithTheBridge() throws Exception {
        View tab = openTab(0);
        Screens.runUntil(() -> item(tab, "直播") != null);
        item(tab, "直播").performClick();
        AdWebViewActivity page = Robolectric.buildActivity(AdWebViewActivity.class, started()).setup().get();
        assertEquals("直播", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertLoadsWithBridge((WebView) ((X5WebView) page.findViewById(R.id.webview)).getView(), "app/mobile/module/1.html");
    }

    @Test
    public void aModuleOfLinksListsThemAndATapOpensOne() throws Exception {
        View tab = openTab(0);
        Screens.runUntil(() -> item(tab, "教育") != null);
        item(tab, "教育").performClick();
        MultiWebUrlActivity links = Robolectric.buildActivity(MultiWebUrlActivity.class, started()).setup().get();
        View list = links.findViewById(R.id.recyclerView);
        Screens.runUntil(() -> Screens.texts(list).equals("学校查询|成绩查询|"));
        item(list, "成绩查询").performClick();
        Intent page = started();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "app/mobile/module/8/2.html", page.getStringExtra("ad_url"));
    }

    @Test
    public void theWisdomTabShowsItsSectionsAndATapOpensOne() throws Exception {
        View tab = openTab(2);
        Screens.runUntil(() -> Screens.texts(tab).contains("政务|社保|公积金|水电|燃气|交通|医院|学校|"));
        item(tab, "社保").performClick();
        Intent page = started();
        assertEquals(AdWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "app/mobile/wisdom/2.html", page.getStringExtra("ad_url"));
        assertEquals("社保", page.getStringExtra("title"));

        // the alarm part's entry among the pictures opens the resident's screen
        Screens.runUntil(() -> alarmEntry(tab) != null);
        alarmEntry(tab).performClick();
        assertEquals(SnowActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theHiddenCityTabLoadsItsPageWithTheBridge() throws Exception {
        View tab = openTab(3);
        Screens.runUntil(() -> tab.findViewById(R.id.webview) != null);
        WebView web = (WebView) tab.findViewById(R.id.webview);
        assertLoadsWithBridge(web, "app/mobile/citycircle/wisdomCircle/wisdomCircle.html");
        // a link to another site: its page gets neither the bridge nor the location
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/news.html");
        assertNull(shadowOf(web).getJavascriptInterface("IpanelJsInterface"));
        boolean[] located = new boolean[2];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> located[0] = allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(server, (origin, allow, retain) -> located[1] = allow);
        assertFalse(located[0]);
        assertTrue(located[1]);
        // back on a page of the server's own
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server + "app/mobile/module/1.html");
        assertLoadsWithBridge(web, "app/mobile/module/1.html");
    }

    /** The main screen of a logged-in user on the given tab (its tab button tapped); the tabs' holder. */
    private static View openTab(int index) throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.titlebar_textview0, R.id.titlebar_textview1, R.id.titlebar_textview2, R.id.titlebar_textview3};
        main.findViewById(tabs[index]).performClick();
        return main.findViewById(R.id.fragment_holder);
    }

    private static void assertLoadsWithBridge(WebView web, String path) {
        assertEquals(server + path, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("IpanelJsInterface") instanceof IpanelJsObject);
    }

    /** The screen the app opened (from its application context, as the tag router does). */
    private static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        Screens.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The wisdom tab's picture of the alarm part's entry (a circle of type 10), or null. */
    private static View alarmEntry(View v) {
        if (v.getTag() instanceof WisdomCircleObj.WisdomCircleItem && ((WisdomCircleObj.WisdomCircleItem) v.getTag()).type == 10) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = alarmEntry(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The tappable view (the nearest with a click listener) around the shown text, or null. */
    private static View item(View root, String text) {
        View v = Screens.shown(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
