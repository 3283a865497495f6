package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.MainLooper;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/** Hosts the app's fragments in a plain activity and follows the screens they open. */
public final class Screens {
    private Screens() {
    }

    /** A plain activity with the fragment in a holder of the given id. */
    public static FragmentActivity host(Fragment fragment, int holderId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout holder = new FrameLayout(activity);
        holder.setId(holderId);
        activity.setContentView(holder);
        activity.getSupportFragmentManager().beginTransaction().replace(holderId, fragment).commitNow();
        return activity;
    }

    /**
     * Runs the app, its clock going a frame (16 ms) at a time, until the condition holds: what
     * lists show is laid out on frames.
     */
    public static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out running the app's frames");
            }
            Thread.sleep(2);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** The texts the view shows (itself and the visible views under it), in layout order. */
    public static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(android.view.View view, StringBuilder out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The user's own centre (UserInfoActivity as the mine tab's avatar opens it): taps the row of
     * that title and opens the page it starts.
     */
    public static Activity myCentreRow(String title) throws Exception {
        Activity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ListView list = centre.findViewById(R.id.mycenter_list);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.mycenter_title);
            if (name != null && title.equals(name.getText().toString())) {
                row.findViewById(R.id.click_region).performClick();
            }
        }
        Intent page = nextStarted(centre);
        return Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
    }

    /** Runs the main looper until the activity starts another screen; that screen's intent. */
    public static Intent nextStarted(Activity activity) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        MainLooper.runUntil(() -> {
            if (started.get() == null) {
                started.set(shadowOf(activity).getNextStartedActivity());
            }
            return started.get() != null;
        });
        return started.get();
    }

    /** The shown view with the text, or null. */
    public static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
