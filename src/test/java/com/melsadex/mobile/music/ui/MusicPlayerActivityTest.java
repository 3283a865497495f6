/*
 * Runs MusicPlayerActivity on a bound MusicService. Before each test it does a guest login, resets
 * the shared MusicPlayerManager, makes a fresh service and loads the playlist 7001, 7002, 7003.
 * Each test opens the screen on one track, and the screen and service are torn down afterwards.
 * shown waits for state 1004 and reads the title, singer and time. Tests set the state to 0 before
 * changing track so that wait sees the new track.
 */
package com.melsadex.mobile.music.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.MusicTestSupport;
import com.melsadex.mobile.music.R;
import com.melsadex.mobile.music.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    private final MusicPlayerManager player = MusicPlayerManager.getInstance();
    private ServiceController<MusicService> serviceController;
    private MusicService service;
    private ActivityController<MusicPlayerActivity> controller;
    private MusicPlayerActivity activity;

    @BeforeClass
    public static void startServer() {
        MusicTestSupport.startServer();
    }

    @Before
    public void start() throws Exception {
        MusicTestSupport.guestLogin();
        // The manager is a singleton, so reset drops the track and mode the previous test left
        // behind.
        player.reset();
        serviceController = MusicTestSupport.startService();
        service = serviceController.get();
        player.setPlaylist(MusicTestSupport.playlist("7001", "7002", "7003"));
    }

    private void open(String musicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("musicid", musicId);
        // setup runs create, start, postCreate, resume and visible, so the screen is live when
        // open returns.
        controller = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // Every test must call open first, or controller is still null here.
        controller.pause().stop().destroy();
        serviceController.destroy();
    }

    private String shown() throws Exception {
        MainLooper.runUntil(() -> player.getState() == 1004);
        return ((TextView) activity.findViewById(R.id.music_title)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.music_singer)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.music_sendtime)).getText();
    }

    @Test
    public void playsPausesStepsAndSeeks() throws Exception {
        open("7001");
        // 04:29 is the 269 000 ms duration that MusicTestSupport gives every stream.
        assertEquals("晴天 / 演唱：周杰伦 / 04:29", shown());
        assertTrue(MusicTestSupport.mediaPlayerOf(service).isPlaying());
        assertEquals(269000, service.getDuration());

        activity.findViewById(R.id.music_pause).performClick();
        // After a pause the mode is 2 and the MediaPlayer stops; the second click resumes it.
        assertEquals(2, player.getMode());
        assertFalse(MusicTestSupport.mediaPlayerOf(service).isPlaying());
        assertEquals("\u4e7b", ((TextView) activity.findViewById(R.id.music_pause)).getText().toString());
        activity.findViewById(R.id.music_pause).performClick();
        assertTrue(MusicTestSupport.mediaPlayerOf(service).isPlaying());

        SeekBar seek = activity.findViewById(R.id.music_seek);
        seek.setProgress(500);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // 134 is half of the 269 000 ms track in whole seconds: 134 500 / 1000 = 134.
        MainLooper.runUntil(() -> service.getCurrentPosition() / 1000 == 134);

        // Without resetting to 0, the state is already 1004 and shown would read the old track at
        // once.
        player.setState(0);
        activity.findViewById(R.id.music_next).performClick();
        assertEquals("稻香 / 演唱：周杰伦 / 03:43", shown());
        assertEquals("7002", player.getCurrentId());
    }

    @Test
    public void theOngoingNotificationDrivesThePlayer() throws Exception {
        open("7002");
        shown();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player notification is looked up by its id and must be marked ongoing.
        Notification notification = shadowOf(manager).getNotification(19900420);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        player.setState(0);
        // premusic from 7002 goes back to 7001, which is shown as 晴天.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.notification.app.premusic"));
        assertEquals("晴天 / 演唱：周杰伦 / 04:29", shown());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.notification.app.pausemusic"));
        MainLooper.runUntil(() -> player.getMode() == 2);
        assertFalse(MusicTestSupport.mediaPlayerOf(service).isPlaying());
    }

    @Test
    public void thePlaylistPopupPlaysThePickedTrack() throws Exception {
        open("7001");
        shown();
        activity.findViewById(R.id.title_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Row 0 is the playing track, with a mark before its id; the ids are the names
        // MusicTestSupport gave the tracks.
        assertEquals("\u25B6 7001", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        player.setState(0);
        // Position 2 is 7003; picking it plays that track and closes the popup.
        list.performItemClick(null, 2, 2);
        assertEquals("十年 / 演唱：陈奕迅 / 03:25", shown());
        assertFalse(popup.isShowing());
    }

    @Test
    public void theSavedLyricShowsAndATapOnALinePlaysFromThere() throws Exception {
        // The saved name 晴天 matches track 7001's title, so this saved lyric is the one shown.
        activityLyric("晴天", "[ti:晴天]\n[00:01.00]故事的小黄花\n[00:12.50]从出生那年就飘着\n");
        open("7001");
        shown();
        activity.findViewById(R.id.music_frame).performClick();
        android.view.View lyric = activity.findViewById(R.id.music_lrc);
        // Laying the view out gives it a size, so the touch coordinates fall inside it.
        lyric.layout(0, 0, 400, 400);
        long now = android.os.SystemClock.uptimeMillis();
        lyric.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 227, 0));
        lyric.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 227, 0));
        // The tap must seek to 12 500 ms, the [00:12.50] line.
        MainLooper.runUntil(() -> service.getCurrentPosition() == 12500);
    }

    @Test
    public void aLyricIsDownloadedAndSavedForTheNextTime() throws Exception {
        // A name of -1 and empty text match no track, so the lyric for 7003 has to be fetched; the
        // wait then sees it saved under 十年.
        activityLyric("-1", "");
        open("7003");
        shown();
        android.content.SharedPreferences saved = activity.getSharedPreferences("lyric", Context.MODE_PRIVATE);
        MainLooper.runUntil(() -> "十年".equals(saved.getString("name", "")));
        assertTrue(saved.getString("lyr", "").contains("[00:17.50]如果那两个字没有颤抖"));
    }

    @Test
    public void theFavouriteMarkIsKeptByTheServer() throws Exception {
        open("7002");
        shown();
        TextView favourite = activity.findViewById(R.id.music_favorite);
        favourite.performClick();
        MainLooper.runUntil(() -> favourite.getCurrentTextColor() == 0xFFF46868);
        player.setState(0);
        // Playing 7002 again reloads its detail, which now carries is_favorite 1.
        player.play("7002", 0);
        shown();
        assertEquals(1, player.getCurrentDetail().getIs_favorite());
    }

    /**
     * commit writes at once, so the activity opened next reads these values.
     */
    private static void activityLyric(String name, String text) {
        RuntimeEnvironment.getApplication().getSharedPreferences("lyric", Context.MODE_PRIVATE).edit()
                .putString("name", name).putString("lyr", text).commit();
    }
}
