/*
 * Drives the update screen under Robolectric from launch to install. The download service is bound
 * to a service instance built in the test. The screen is then built, and the main looper is pumped
 * until its button is ready. After the click, started activities are followed until an install
 * intent appears. The application's shadow is the shared state: it holds the service binding and
 * queues every activity the screen starts.
 */
package com.melsadex.join.homed.mobile.setting;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.R;
import com.vector.update_app.service.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update screen finds the newer version, shows its page, and its button downloads and installs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test in the class, so the server is up before the first screen is
        // built.
        StandInServer.startOnLoopback();
    }

    @Test
    public void aNewerVersionIsShownThenDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives a bindService call for DownloadService the binder of a service set up here, so the
        // download can run inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Button update = screen.findViewById(R.id.update_button);
        // Pumps the main looper until the button is both enabled and reads 更新. Only then is the
        // web view's visibility checked.
        MainLooper.runUntil(() -> update.isEnabled() && "更新".contentEquals(update.getText()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.webview).getVisibility());

        update.performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        // Drains started activities one by one and skips any that is not ACTION_VIEW. The first
        // view intent ends the wait.
        MainLooper.runUntil(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install.set(started);
            }
            return install.get() != null;
        });
        // The Android package MIME type marks the started intent as an install request, not a
        // plain page view.
        assertEquals("application/vnd.android.package-archive", install.get().getType());
    }
}
