/*
 * Drives the singer index, singer page and song list activities under Robolectric, each test
 * building its activity and then spinning the main looper with MainLooper.runUntil until the
 * adapter filled by a network answer appears. A server is started once for the whole class and a
 * guest login runs before each test, so every test begins from the same session and shared server.
 * Tests then check rows, the slide bar's touch handling and the intents that taps start.
 * SlowAnswers.holdNext delays one answer on a path, so two tests can pause, resume or destroy an
 * activity while its request is still open.
 */
package com.melsadex.mobile.music.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.MusicTestSupport;
import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.data.SingerInfo2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.SlowAnswers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The singer index, the singer page (its MV plays) and the song list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SingerScreensTest {

    /**
     * Runs once before any test, so every test in the class talks to the same server.
     */
    @BeforeClass
    public static void startServer() {
        MusicTestSupport.startServer();
    }

    @Before
    public void login() throws Exception {
        MusicTestSupport.guestLogin();
    }

    @Test
    public void theSingerIndexGroupsByPinyinAndJumpsToALetter() throws Exception {
        SingerListActivity activity = Robolectric.buildActivity(SingerListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Six rows are five singers plus row 0, the filter header that the tap at the end of this
        // test shows opens nothing; the loop below starts at 1 to skip it.
        MainLooper.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            SingerInfo2 singer = (SingerInfo2) list.getAdapter().getItem(i);
            rows.add(singer.getSortLetters() + " " + singer.getName());
        }
        // The 热 group comes first, then the A to Z groups by each singer's sort letter, so Latin
        // and Chinese names interleave: Beyond sits between 阿杜 and 陈奕迅.
        assertEquals(List.of("热 5566", "A 阿杜", "B Beyond", "C 陈奕迅", "Z 周杰伦"), rows);

        View bar = activity.findViewById(R.id.slidebar);
        // Aims at the middle of the second of 27 equal slots on the bar, 1.5/27 of its height (15
        // px on a 270 px bar); the expected dialog text A shows this slot is the A letter.
        float y = bar.getHeight() * 1.5f / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("A", ((TextView) activity.findViewById(R.id.dialog)).getText().toString());
        // Runs the posted work due within 100 ms so the list's jump takes effect; position 2 is
        // 阿杜, the first A row in the order checked above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, list.getFirstVisiblePosition());

        // Position 5 is 周杰伦, the last row, whose id 601 must travel to the detail page with its
        // name as the title.
        list.performItemClick(null, 5, 5);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周杰伦", next.getStringExtra("title"));
        assertEquals("601", next.getStringExtra("singer_id"));
        // a tap on the filter header beside its labels opens nothing
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aResumeBeforeTheListAnswersListsEachSingerOnce() throws Exception {
        // Delays the first singer list answer by one second, so the pause and resume below happen
        // while that request is still open.
        SlowAnswers.holdNext("media/singer/get_list", 1000);
        ActivityController<SingerListActivity> controller = Robolectric.buildActivity(SingerListActivity.class).setup();
        // A resume while the first request is pending can start a second load; the test checks the
        // rows do not end up added twice.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.listview);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        Object first = list.getAdapter();
        // Waits for the first adapter to be replaced; 6 rows after that means five singers and the
        // header, where singers listed twice would give 11.
        MainLooper.runUntil(() -> list.getAdapter() != first);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void theSingerPageShowsTheMvAndProfileTabs() throws Exception {
        // Opens the page with the same extras the index's tap sends, singer_id and title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingerDetailActivity.class)
                .putExtra("singer_id", "601").putExtra("title", "周杰伦");
        SingerDetailActivity activity = Robolectric.buildActivity(SingerDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.mv_pager);
        MainLooper.runUntil(() -> pager.getAdapter() != null);
        assertEquals("周杰伦", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        // Tab 0 is the MV list and tab 1 the profile; both titles are joined into one string so a
        // single assert checks them.
        assertEquals("MV|歌手资料", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1));
        ListView mvs = activity.findViewById(R.id.listview);
        // The MV list may exist before its answer, so the wait is on its count reaching the
        // singer's single MV.
        MainLooper.runUntil(() -> mvs.getAdapter().getCount() == 1);
        assertEquals("周杰伦 晴天 MV", mvs.getAdapter().getItem(0));
        // a tap plays the MV
        mvs.performItemClick(null, 0, 0);
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoView_Movie.class.getName(), played.getComponent().getClassName());
        // The player receives the MV's own series id, not the singer id 601.
        assertEquals("60021", played.getStringExtra("series_id"));

        // The profile view may be built only once tab 1 is shown, so the wait needs both that the
        // view exists and that its text has arrived.
        pager.setCurrentItem(1);
        MainLooper.runUntil(() -> activity.findViewById(R.id.singer_info_profile) != null
                && "华语流行男歌手，词曲创作人。".equals(((TextView) activity.findViewById(R.id.singer_info_profile)).getText().toString()));
    }

    @Test
    public void anUnknownSingerOrAPageClosedBeforeItsAnswerShowsNoTabs() throws Exception {
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), SingerDetailActivity.class)
                .putExtra("singer_id", "699").putExtra("title", "无名");
        // The page for 699 is expected to end with no pager adapter, as checked at the end.
        SingerDetailActivity page = Robolectric.buildActivity(SingerDetailActivity.class, unknown).setup().get();
        // Registered after the 699 page is built, so the one held answer is meant for the 601 page
        // opened next.
        SlowAnswers.holdNext("media/singer/get_info", 200);
        ActivityController<SingerDetailActivity> closed = Robolectric.buildActivity(SingerDetailActivity.class,
                new Intent(unknown).putExtra("singer_id", "601")).setup();
        // Destroys the 601 page while its info answer is held, so that answer arrives for an
        // activity that is already gone.
        closed.pause().stop().destroy();
        // A real sleep well past the 200 ms hold lets both answers come in; the idle then runs
        // whatever they posted to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Both answers have been handled by now, and the 699 page must still show no tabs.
        assertNull(((ViewPager) page.findViewById(R.id.mv_pager)).getAdapter());
    }

    @Test
    public void theSongListPlaysThePickedSong() throws Exception {
        // The song list is filled from the player's playlist set here, with no server answer, so
        // its count of 2 is checked straight after setup without waiting.
        MusicPlayerManager.getInstance().setPlaylist(MusicTestSupport.playlist("7001", "7003"));
        SongListActivity activity = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second song, 7003, which the player screen must receive as musicid.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7003", next.getStringExtra("musicid"));
    }
}
