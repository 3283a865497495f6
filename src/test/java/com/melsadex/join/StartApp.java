/*
 * Starts StandInServer once, then drives the real app under Robolectric and prints what each
 * screen shows; start() and dlnaEntry() are separate entries. start() runs the start-up service
 * the Application queued, then follows the screens the app opens. It advances the main looper's
 * clock one 16 ms frame at a time with a short real sleep between frames, so answers produced on
 * worker threads have time to reach the main thread. show() and collect() walk the view tree to
 * gather the visible texts. dlnaEntry() uses MainLooper.runUntil to wait on each step of the DLNA
 * flow instead.
 */
package com.melsadex.join;

import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import cn.melsadex.dlna_android_phone.DLNAMainActivity;
import cn.melsadex.dlna_android_phone.FakeMediaStore;
import cn.melsadex.dlna_android_phone.FileListFragment;
import cn.melsadex.dlna_android_phone.ImageContentListFragment;
import cn.melsadex.dlna_android_phone.UPnPService;
import com.melsadex.join.homed.MainLooper;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.ContentNode;
import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.SplashActivity;
import com.melsadex.join.mobile.service.InitializeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the stand-in server, then the app as the system would start it:
 * the Application, its start-up service, the launcher SplashActivity; it follows the screens the
 * app opens and prints what each one shows. Not one of the tests (its name is outside Surefire's
 * test patterns); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        // Runs before both entries, so each test finds the server already listening;
        // startOnLoopback's result is printed as the server's address line.
        System.out.println("== stand-in server: " + StandInServer.startOnLoopback());
    }

    @Test
    public void start() throws Exception {
        // The Application Robolectric built from the manifest, whose onCreate has already run by
        // the time the test body starts.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        System.out.println("   servers: access " + AppConfig.accessServerUrl + ", content " + AppConfig.slaveServerUrl
                + ", push " + AppConfig.defaultChatServerUrl);
        // the service the Application started, run as the system would
        Intent init = shadowOf(app).getNextStartedService();
        // Null when the Application queued no service; the start-up step is then skipped and the
        // screens start without it.
        if (init != null) {
            // handleIntent runs the service's work on the test thread, so it finishes before the
            // launcher screen is built.
            Robolectric.buildIntentService(InitializeService.class, init).create().handleIntent();
            System.out.println("== start-up service ran: " + init.getAction());
        }
        // Granted before SplashActivity is set up, so the screens find these permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Follows at most four hand-offs. Each step waits for the current screen to open another,
        // prints the current screen, then builds the next one. A fifth screen built in the last
        // step is not printed here; it is only shown below, through its tabs, if it is
        // MainActivity.
        for (int step = 0; step < 4 && screen != null; step++) {
            // Up to 20 s of the app's clock, which is 1250 frames of 16 ms.
            Intent next = waitForNext(screen, 20);
            show(screen);
            // No screen was opened within the wait, so the current one is the last.
            if (next == null) {
                break;
            }
            System.out.println("   -> opens " + next.getComponent().getClassName());
            // The next screen is rebuilt from the opened intent's class name; asSubclass throws if
            // that class is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // the first frames are drawn before the server's first answers arrive, as on a phone
            for (int frame = 0; frame < 10; frame++) {
                // Ten frames move the app's clock 160 ms without a real-time wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
        // Tabs are only walked when the hand-offs ended on the main screen.
        if (screen instanceof MainActivity) {
            // the main screen's tabs, each as a tap on it shows it
            int[] tabs = {R.id.titlebar_textview1, R.id.titlebar_textview2, R.id.titlebar_textview4, R.id.titlebar_textview0};
            // positions[i] is the index into portal_categories of the name for tabs[i]. For
            // example, titlebar_textview4 prints names[4], and the last click returns to tab 0.
            int[] positions = {1, 2, 4, 0};
            String[] names = screen.getResources().getStringArray(R.array.portal_categories);
            for (int i = 0; i < tabs.length; i++) {
                screen.findViewById(tabs[i]).performClick();
                // Sixty frames is 960 ms of the app's clock, with about 120 ms of real sleep, so
                // the tab's data can arrive before it is printed.
                runFrames(60);
                System.out.println("   -> tab " + names[positions[i]]);
                show(screen);
            }
        }
        System.out.println("   login state: " + AppConfig.loginState + ", user " + AppConfig.username);
    }

    /**
     * Same frame step as waitForNext, for a fixed number of frames and without watching for a new
     * screen.
     */
    private static void runFrames(int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the app (its clock and its server answers) until the screen opens another, for up to the given seconds. */
    private static Intent waitForNext(Activity screen, int seconds) throws InterruptedException {
        // a frame (16 ms of the app's clock) per 2 ms: the server's answers come some frames
        // after the request, as on a phone
        for (int i = 0; i < seconds * 1000 / 16; i++) {
            // Checked before each frame, so an activity started during the previous frame is
            // caught on the next pass.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The real sleep lets worker threads post their answers before the clock moves on.
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return null;
    }

    /** The screen's name, then the texts it shows (visible views, in layout order), then each shown fragment's. */
    private static void show(Activity screen) {
        // Adds " (finished)" for a screen that has called finish, which may still be the one being
        // printed.
        System.out.println("== screen: " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        // A LinkedHashSet keeps texts in the order they are first met and drops repeats, such as a
        // title shown twice.
        Set<String> texts = new LinkedHashSet<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("   shows: " + String.join(" | ", texts));
        if (screen instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                // Only fragments that are visible and have a view are printed; others in the
                // manager are skipped.
                if (f.isVisible() && f.getView() != null) {
                    Set<String> own = new LinkedHashSet<>();
                    collect(f.getView(), own);
                    System.out.println("   " + f.getClass().getSimpleName() + ": " + String.join(" | ", own));
                }
            }
        }
    }

    /**
     * Depth-first walk in child order. A view that is not VISIBLE is cut off together with all its
     * children, because the walk returns before reaching them.
     */
    private static void collect(View view, Set<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Newlines become spaces so each screen's texts print on one line; a text that is
            // blank after trim is not added.
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** DLNA push, an entry of its own: finds the renderers, browses the phone's albums, pushes an image. */
    @Test
    public void dlnaEntry() throws Exception {
        // Granted before the activity is built, so its album browsing can read the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FakeMediaStore is registered under MediaStore.AUTHORITY, so queries for the phone's
        // media reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        DLNAMainActivity activity = Robolectric.buildActivity(DLNAMainActivity.class).setup().get();
        // The UPnP service is created by hand after the activity, and the device list fills as the
        // service finds renderers.
        Robolectric.buildService(UPnPService.class).create();
        ListView devices = activity.findViewById(cn.melsadex.dlna_android_phone.R.id.list);
        // The wait ends only when exactly three devices are listed; it times out after
        // MainLooper's 15 s limit otherwise.
        MainLooper.runUntil(() -> devices.getAdapter().getCount() == 3);
        System.out.println("== DLNAMainActivity (phone media: the tests' stand-in media store)");
        System.out.println("   devices: " + rows(devices));
        // Row 1 is both the renderer remembered for the later checks and the row tapped on the
        // next line.
        Device renderer = (Device) devices.getAdapter().getItem(1);
        // performItemClick needs a row view, so one is built from the adapter at position 1, just
        // as the list would show it.
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 0);
        // Waits until the content area holds a FileListFragment whose list has at least one album
        // row.
        MainLooper.runUntil(() -> page(activity) instanceof FileListFragment && page(activity).getView() != null
                && ((ListFragment) page(activity)).getListView().getAdapter() != null
                && ((ListFragment) page(activity)).getListView().getAdapter().getCount() > 0);
        ListView albums = ((ListFragment) page(activity)).getListView();
        System.out.println("   picked " + renderer.getFriendlyName() + "; albums: " + rows(albums));
        // Opens the first album.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        // Waits until the album's image list has replaced the album list and has at least one row.
        MainLooper.runUntil(() -> page(activity) instanceof ImageContentListFragment && page(activity).getView() != null
                && ((ListFragment) page(activity)).getListView().getAdapter() != null
                && ((ListFragment) page(activity)).getListView().getAdapter().getCount() > 0);
        ListView images = ((ListFragment) page(activity)).getListView();
        System.out.println("   album 1: " + rows(images));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        // The push is complete once the chosen renderer reports a transport URI.
        MainLooper.runUntil(() -> renderer.getTransportURI() != null);
        System.out.println("   " + renderer.getFriendlyName() + " " + renderer.getTransportState() + " " + renderer.getTransportURI());
    }

    /**
     * The fragment currently in the DLNA content area; it is null before any page is placed there.
     */
    private static Fragment page(DLNAMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(cn.melsadex.dlna_android_phone.R.id.dlna_fragment_content);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Each row must be a Device or a ContentNode; any other item type fails the cast.
            rows.add(item instanceof Device ? ((Device) item).getFriendlyName() : ((ContentNode) item).getTitle());
        }
        return rows;
    }
}
