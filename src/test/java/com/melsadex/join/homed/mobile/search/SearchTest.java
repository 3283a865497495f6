package com.melsadex.join.homed.mobile.search;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melsadex.join.homed.download.DownloadRecordManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: the start page (hot words, history), a word's results in their type tabs, a series result, voice. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aWordFindsTheProgrammesNamedWithIt() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        SearchActivity_2 search = Robolectric.buildActivity(SearchActivity_2.class).setup().get();
        View start = search.findViewById(R.id.hFreeListView);
        Screens.runUntil(() -> Screens.texts(start).contains("热门搜索|大江大河|长城|阳泉新闻|开心麻花|4|"));
        EditText input = (EditText) search.findViewById(R.id.text_input);
        input.setText("大江");
        // the suggestions come as the word is typed; Enter then asks for the results
        Screens.runUntil(() -> Screens.texts(search.findViewById(R.id.search_listview)).contains("大江大河"));
        // a key press: down, then up (a second result page would be dropped and crash on its answer)
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.runUntil(() -> Screens.texts(search.findViewById(R.id.my_frame_holder)).contains("大江大河"));
        assertFalse(Screens.texts(search.findViewById(R.id.my_frame_holder)).contains("长城"));
        assertTrue(Screens.texts(search.findViewById(R.id.my_frame_holder)).contains("|全部|电影|"));
        // back on the start page, the word is in the history
        search.onBackPressed();
        Screens.runUntil(() -> Screens.texts(start).contains("历史搜索|✕|大江|热门搜索|"));
    }

    /** A variety show found by its suggestion lists its latest episodes; 更多 opens all of them, 下载 the download picker, after the first closes by the back key. */
    @Test
    public void aSeriesResultListsItsEpisodesAndOpensItsPickers() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        // the download list the picker counts, as the app's start-up service sets it up
        DownloadRecordManager.initialize(RuntimeEnvironment.getApplication());
        SearchActivity_2 search = Robolectric.buildActivity(SearchActivity_2.class).setup().get();
        ((EditText) search.findViewById(R.id.text_input)).setText("大舞台");
        ListView suggestions = (ListView) search.findViewById(R.id.search_listview);
        Screens.runUntil(() -> suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        View results = search.findViewById(R.id.my_frame_holder);
        Screens.runUntil(() -> Screens.texts(results).contains("|2026-12-05 戏曲专场|2026-12-12 歌舞专场|更多|全部|综艺|"));
        results.findViewById(R.id.series_more).performClick();
        // all the episodes, the third too
        Screens.runUntil(() -> picker() != null && Screens.texts(picker().getContentView()).contains("全部选集|戏曲专场|")
                && Screens.texts(picker().getContentView()).contains("曲艺专场"));
        // closed by the back key, it lets the next picker open
        View window = picker().getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(picker().isShowing());
        results.findViewById(R.id.download_layout).performClick();
        Screens.runUntil(() -> picker().isShowing() && Screens.texts(picker().getContentView()).contains("|戏曲专场  20261205||高清|"));
        picker().getContentView().findViewById(R.id.back).performClick();
    }

    private static PopupWindow picker() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Voice search where no speech comes offers to try again; the offer closes when the screen is rebuilt. */
    @Test
    public void voiceWithoutSpeechOffersToTryAgain() throws Exception {
        ActivityController<SearchActivity_2> screen = Robolectric.buildActivity(SearchActivity_2.class).setup();
        SearchActivity_2 search = screen.get();
        search.findViewById(R.id.icon_voice).performClick();
        Screens.runUntil(() -> search.getSupportFragmentManager().findFragmentByTag("alert") != null
                && Screens.texts(search.getSupportFragmentManager().findFragmentByTag("alert").getView()).contains("未识别到相关内容|返回|再试一次|"));
        SearchActivity_2 rebuilt = screen.recreate().get();
        Screens.runUntil(() -> rebuilt.getSupportFragmentManager().findFragmentByTag("alert") == null);
    }
}
