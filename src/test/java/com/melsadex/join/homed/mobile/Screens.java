package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.melsadex.join.homed.MainLooper;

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
}
