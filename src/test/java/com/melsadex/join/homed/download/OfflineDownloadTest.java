package com.melsadex.join.homed.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Offline download: a VOD programme is fetched to a file over wifi, paused, resumed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aProgrammeDownloadsPausesResumesAndIsDeleted() throws Exception {
        assertEquals(3, Session.login("alice", "alice123"));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadRecordManager.initialize(app);
        PlayUrlResolver.initialize(app);
        DownloadRecordManager downloads = DownloadRecordManager.getInstance();

        assertEquals(100, PlayUrlResolver.getInstance().addVideoDownload("60001", "normal"));
        MainLooper.runUntil(() -> downloads.getTask(60001) != null && downloads.getTask(60001).status == 2);
        DownloadTask done = downloads.getTask(60001);
        // the stand-in's programme: 120 s at 2000 bytes a second
        assertEquals(240000, new File(done.filePath).length());
        assertEquals(100, done.progress);
        assertEquals(2, PlayUrlResolver.getInstance().addVideoDownload("60001", "normal"));

        String url = done.url;
        String json = done.contentJson;
        downloads.deleteTask(done);
        assertFalse(new File(done.filePath).exists());
        assertEquals(null, downloads.getTask(60001));

        // added again and paused at once: nothing more arrives until it is resumed
        downloads.addTask(60001, 2, url, new com.google.gson.Gson().fromJson(json, com.melsadex.join.homed.entity.VideoDetail.class));
        DownloadTask task = downloads.getTask(60001);
        downloads.pauseTask(task);
        assertEquals(3, task.status);
        downloads.resumeTask(task);
        MainLooper.runUntil(() -> task.status == 2);
        assertEquals(240000, new File(task.filePath).length());
        downloads.deleteTask(task);
        assertEquals(null, downloads.getTask(60001));
    }
}
