/*
 * Covers offline downloads against StandInServer. downloadsOnWifi logs in, reports wifi as the
 * active network, and initialises DownloadRecordManager and PlayUrlResolver in that order before
 * handing back the manager singleton. Tasks are found by programme id, and their status field
 * moves through 1 (downloading), 2 (done) and 3 (paused). Network changes are simulated by
 * swapping the active NetworkInfo and calling the manager's receiver directly. The last test
 * reaches the same download from the film player's episode picker and plays the finished file
 * through VideoView_Local.
 */
package com.melsadex.join.homed.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.Screens;
import com.melsadex.join.homed.mobile.Session;
import com.melsadex.join.homed.mobile.VideoView_Local;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.SlowAnswers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Offline download: a VOD programme is fetched to a file over wifi, paused, resumed and deleted; a film downloaded from the player plays from its file. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    private static DownloadRecordManager downloadsOnWifi() throws Exception {
        // Session.login's result for this account is asserted to be 3 before any download is
        // tried.
        assertEquals(3, Session.login("alice", "alice123"));
        Context app = RuntimeEnvironment.getApplication();
        // Wifi is set before the managers are initialised, so they start with a usable network.
        setWifi(app, true);
        DownloadRecordManager.initialize(app);
        PlayUrlResolver.initialize(app);
        return DownloadRecordManager.getInstance();
    }

    @Test
    public void aProgrammeDownloadsPausesResumesAndIsDeleted() throws Exception {
        DownloadRecordManager downloads = downloadsOnWifi();

        // 100 is returned when the programme is new to the download list.
        assertEquals(100, PlayUrlResolver.getInstance().addVideoDownload("60001", "normal"));
        // Waits for status 2, the finished state, which the checks below read.
        MainLooper.runUntil(() -> downloads.getTask(60001) != null && downloads.getTask(60001).status == 2);
        DownloadTask done = downloads.getTask(60001);
        // the stand-in's programme: 120 s at 2000 bytes a second
        assertEquals(240000, new File(done.filePath).length());
        assertEquals(100, done.progress);
        // Asking again for a programme that has already finished returns 2 and does not start a
        // new transfer.
        assertEquals(2, PlayUrlResolver.getInstance().addVideoDownload("60001", "normal"));

        // url and contentJson are kept before the delete, because they are needed to add the same
        // task again.
        String url = done.url;
        String json = done.contentJson;
        downloads.deleteTask(done);
        // Deleting a task also removes its file, not only the list entry.
        assertFalse(new File(done.filePath).exists());
        assertEquals(null, downloads.getTask(60001));

        // added again and paused at once: nothing more arrives until it is resumed
        downloads.addTask(60001, 2, url, new com.google.gson.Gson().fromJson(json, com.melsadex.join.homed.entity.VideoDetail.class));
        // The task exists as soon as addTask returns, so it can be paused before any data arrives.
        DownloadTask task = downloads.getTask(60001);
        downloads.pauseTask(task);
        // The pause shows in status 3 straight away.
        assertEquals(3, task.status);
        downloads.resumeTask(task);
        // After resuming, the transfer runs to the full 240000 bytes, not a partial file.
        MainLooper.runUntil(() -> task.status == 2);
        assertEquals(240000, new File(task.filePath).length());
        downloads.deleteTask(task);
        assertEquals(null, downloads.getTask(60001));
    }

    /** Wifi on, or no network at all. */
    private static void setWifi(Context app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The network changes, as the system reports it to the manager. */
    private static void switchNetwork(DownloadRecordManager downloads, boolean wifi) {
        Context app = RuntimeEnvironment.getApplication();
        setWifi(app, wifi);
        // Called directly with a connectivity broadcast after the active network has been changed,
        // so the receiver reads the new state.
        downloads.networkReceiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aTransferCutByTheNetworkStartsOnceWhenWifiReturns() throws Exception {
        DownloadRecordManager downloads = downloadsOnWifi();
        // Slows the server's next stream answer, so the transfer is still running when the network
        // goes.
        SlowAnswers.holdNext("stream", 1000);
        assertEquals(100, PlayUrlResolver.getInstance().addVideoDownload("60001", "normal"));
        MainLooper.runUntil(() -> downloads.getTask(60001) != null);
        DownloadTask task = downloads.getTask(60001);
        // up to the first progress report: the task is downloading when the network goes
        long end = System.currentTimeMillis() + 15000;
        // One main-looper task at a time, so the loop stops as soon as status turns 1 instead of
        // idling past into completion; it gives up after 15 s.
        while (task.status != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, task.status);
        switchNetwork(downloads, false);
        // resumed by the user with no network, then wifi returns: one transfer, which finishes
        downloads.resumeTask(task);
        // The transfer id before wifi returns. If it were unchanged afterwards, no second transfer
        // was started for the same task.
        int transfer = task.downloadId;
        switchNetwork(downloads, true);
        assertEquals(transfer, task.downloadId);
        MainLooper.runUntil(() -> task.status == 2);
        assertEquals(240000, new File(task.filePath).length());
    }

    /** 5G ranks with LTE, so a minimum of 3G lets it download. */
    @Test
    public void fiveGRanksWithLte() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network type is NR both on the active NetworkInfo's subtype and on
        // TelephonyManager, so either source gives the same answer.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals(3, DownloadRecordManager.getNetworkType(app));
    }

    @Test
    public void aFilmDownloadedFromThePlayerOpensFromTheListAndPlaysItsFile() throws Exception {
        DownloadRecordManager downloads = downloadsOnWifi();
        // the VOD player's 下载: the film (a series of itself) is its picker's one episode
        VideoView_Movie film = Robolectric.buildActivity(VideoView_Movie.class, new Intent()
                .putExtra("type", 98).putExtra("series_id", "60001").putExtra("action_param", 10L)).setup().get();
        // The download button is only tapped once playback is under way.
        Screens.runUntil(((VideoSurface) film.findViewById(R.id.videoview_video))::isPlaying);
        film.findViewById(R.id.download).performClick();
        Screens.runUntil(() -> film.getSupportFragmentManager().findFragmentByTag("download") != null);
        ListView episodes = (ListView) film.getSupportFragmentManager().findFragmentByTag("download").getView().findViewById(R.id.listview);
        ((ViewGroup) ((ViewGroup) episodes.getAdapter().getView(0, null, episodes)).getChildAt(0)).getChildAt(0).performClick();
        // The film is added under the same programme id 60001 as the direct download above.
        MainLooper.runUntil(() -> downloads.getTask(60001) != null && downloads.getTask(60001).status == 2);
        // the phone's own player (the platform's, here Robolectric's) opens the file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));

        // Type 103 opens the page that lists downloads.
        FragmentActivity page = Robolectric.buildActivity(MyHomeActivity.class, new Intent().putExtra("type", 103)).setup().get();
        // The list is the second child of the fragment's root view in fragment_holder.
        ListView list = (ListView) ((ViewGroup) page.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView()).getChildAt(1);
        // A tap on row 0, the only download; no row view is needed for the click.
        list.performItemClick(null, 0, 0);
        Intent play = Screens.nextStarted(page);
        // The player is opened on the task's own file path, not the server URL.
        assertEquals(downloads.getTask(60001).filePath, play.getStringExtra("filePath"));
        Activity local = Robolectric.buildActivity(VideoView_Local.class, play).setup().get();
        VideoSurface player = (VideoSurface) local.findViewById(R.id.videoview_video);
        Screens.runUntil(player::isPlaying);
        // The title shown comes from the downloaded programme's details.
        assertEquals("长城", ((TextView) local.findViewById(R.id.video_name)).getText().toString());
    }
}
