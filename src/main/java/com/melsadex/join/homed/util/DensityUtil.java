package com.melsadex.join.homed.util;

import android.content.res.Resources;

import com.melsadex.join.homed.application.BaseApplication;

/**
 * dp to px with the application's display density (the system density before the application
 * exists). Rounds to the nearest pixel, as HomepageLayouts.dpToPx does.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dpToPx(float dp) {
        Resources res = BaseApplication.instance != null ? BaseApplication.instance.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
