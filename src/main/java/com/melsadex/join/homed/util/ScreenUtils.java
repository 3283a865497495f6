/*
 * Reports screen size in pixels through the application instance and holds the scaled-density
 * cache that ScaledDensityCallbacks updates.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.melsadex.join.homed.application.BaseApplication;

public final class ScreenUtils {

    /**
     * Package-visible so ScaledDensityCallbacks can write scaledDensity directly.
     */
    static final ScaleHolder holder = new ScaleHolder();

    static Context getAppContext() {
        return BaseApplication.instance;
    }

    static class ScaleHolder {
        float scaledDensity;
        int pendingValue = -1;

        private ScaleHolder() {
        }
    }

    /**
     * On API 17 and above, getRealSize returns the full display including system bars; older
     * versions use getSize, which leaves out system decorations. Without a WindowManager the
     * method falls back to display metrics.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getAppContext().getResources().getDisplayMetrics().widthPixels;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * Same rules as getScreenWidth, returning the height.
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getAppContext().getResources().getDisplayMetrics().heightPixels;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

}
