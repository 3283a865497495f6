/*
 * Shows text in one toast kept in a static field. Each call first drops any pending hide and
 * cancels the previous toast, then makes and shows the new one. Calls from other threads are
 * reposted to the main looper before they do anything.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts through one shared Toast, so a new message replaces the one on screen. The
 * optional gravity is a {@link Gravity} value. The duration is either Toast.LENGTH_SHORT /
 * LENGTH_LONG or a time in milliseconds, after which the toast is hidden.
 */
public final class ToastUtils {
    private static final int DEFAULT_Y_OFFSET = 64;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static Runnable cancelTask;

    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        show(Gravity.BOTTOM, context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        show(Gravity.BOTTOM, context, msg, duration);
    }

    public static void show(int gravity, Context context, String msg) {
        show(gravity, context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final int gravity, final Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are made and shown on the main thread; a call from any other thread is reposted
        // there with the same arguments and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show(gravity, context, msg, duration);
                }
            });
            return;
        }
        // Removes the pending hide of the previous toast so that stale task does not run after
        // this call replaces it.
        if (cancelTask != null) {
            handler.removeCallbacks(cancelTask);
            cancelTask = null;
        }
        if (toast != null) {
            toast.cancel();
        }
        // LENGTH_SHORT and LENGTH_LONG are 0 and 1, so any larger value is read as milliseconds:
        // 3000 shows a long toast hidden after 3000 ms, and 1500 a short one hidden after 1500 ms.
        boolean isMillis = duration > Toast.LENGTH_LONG;
        int length = isMillis ? (duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT) : duration;
        toast = Toast.makeText(context.getApplicationContext(), msg, length);
        // CENTER is placed with no offset, BOTTOM keeps the system placement, and any other
        // gravity gets a 64-pixel vertical offset.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else if (gravity != Gravity.BOTTOM) {
            toast.setGravity(gravity, 0, DEFAULT_Y_OFFSET);
        }
        toast.show();
        if (isMillis) {
            final Toast shown = toast;
            cancelTask = new Runnable() {
                @Override
                public void run() {
                    shown.cancel();
                }
            };
            handler.postDelayed(cancelTask, duration);
        }
    }
}
