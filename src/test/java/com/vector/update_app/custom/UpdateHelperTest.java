/*
 * Tests UpdateHelper's update check, APK download and update dialog under Robolectric, against a
 * server bound to loopback once for the class. Before each test setUp builds a fresh
 * FragmentActivity and registers DownloadService's binder, so a bindService call for that service
 * reaches a real service instance. The callbacks append to the results list, and each test spins
 * the main looper until that list reaches the size it expects, then reads entries by index.
 */
package com.vector.update_app.custom;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.MainLooper;
import com.vector.update_app.R;
import com.vector.update_app.service.DownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    /**
     * Filled in callback order: a check adds version, APK URL and ignored flag, or the single
     * entry failed; a download then adds one more, the File or the error message.
     */
    private final List<Object> results = new ArrayList<>();
    private FragmentActivity activity;

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric binds no service by itself; this hands DownloadService's binder to any
        // bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
    }

    /**
     * Shared by all three tests, so the size of results tells which callback ran: three entries
     * after onUpdateChecked, one after onCheckFailed.
     */
    private final UpdateCheckCallback check = new UpdateCheckCallback() {
        @Override
        public void onUpdateChecked(String newVersion, String apkUrl, boolean ignored) {
            results.add(newVersion);
            results.add(apkUrl);
            results.add(ignored);
        }

        @Override
        public void onCheckFailed() {
            results.add("failed");
        }
    };

    /** Finds the newer version on the server, downloads its APK and hands it to the installer. */
    @Test
    public void checkThenDownloadAndInstall() throws Exception {
        UpdateHelper.checkUpdateOnly(activity, check);
        MainLooper.runUntil(() -> results.size() == 3);
        assertEquals("1.1", results.get(0));
        assertEquals(false, results.get(2));

        // Downloads from the URL the check returned, index 1, so this test also covers the address
        // the server announced.
        UpdateHelper.downloadApk(activity, (String) results.get(1), new ApkDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public boolean onFinish(File apk) {
                results.add(apk);
                return true;
            }

            @Override
            public void onError(String msg) {
                results.add(msg);
            }
        });
        // Size 4 means onFinish or onError ran; after an error the File cast below fails the test.
        MainLooper.runUntil(() -> results.size() == 4);
        File apk = (File) results.get(3);
        assertEquals(20480, apk.length());
        // The install must be an ACTION_VIEW of the downloaded file's own path with the APK MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    /** With a newer version the full check shows the update dialog with its change log. */
    @Test
    public void checkShowsTheUpdateDialog() throws Exception {
        UpdateHelper.checkUpdate(activity, false, check);
        // The dialog is added under the tag dialog only once the check answer arrives, hence the
        // wait.
        MainLooper.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        HomedUpdateDialogFragment dialog =
                (HomedUpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        TextView info = dialog.getView().findViewById(R.id.tv_update_info);
        assertEquals("1、更快的播放；\n2、修复已知问题；", info.getText().toString());
    }

    /** A check the server cannot answer ends as no update, not as a wait without end. */
    @Test
    public void failedCheckReportsNoUpdate() throws Exception {
        // Replaces version.json with missing.json in the configured check URL, so the check
        // request fails.
        UpdateHelper.setUpdateParams(AppConfig.updateCheckUrl.replace("version.json", "missing.json"), "");
        UpdateHelper.checkUpdateOnly(activity, check);
        // Waits for any entry at all; it must be failed, proving the failure reached the callback
        // instead of leaving the wait unfinished.
        MainLooper.runUntil(() -> !results.isEmpty());
        assertEquals("failed", results.get(0));
    }
}
