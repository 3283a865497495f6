package com.melsadex.join.homed.mobile.log;

import android.app.Application;
import android.content.ComponentName;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.MobileRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A crash is written to a log file, the app is started again, and the log goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.startOnLoopback();
    }

    @Test
    public void aCrashIsLoggedRelaunchedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch component is read before the crash, so the restarted activity can be compared
        // with it.
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();

        // Calling the handler directly instead of throwing keeps the test thread running while the
        // crash handling does its work.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        // Matching on both the RP_ prefix and the "-boom.log" ending picks out this crash's log,
        // whose name ends with the exception message.
        File[] logs = app.getCacheDir().listFiles((dir, name) -> name.startsWith("RP_") && name.endsWith("-boom.log"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("java.lang.IllegalStateException: boom"));
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        // Checks every 20 ms until a 10000 ms deadline; the assertion after the loop turns a
        // timeout into a failure.
        long end = System.currentTimeMillis() + 10000;
        while (!MobileRoutes.crashReports().contains(logs[0].getName()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(MobileRoutes.crashReports().contains(logs[0].getName()));
    }
}
