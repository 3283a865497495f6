/*
 * Keeps the scaledDensity cached in ScreenUtils in step with the system font scale. On a
 * configuration change with a positive fontScale, it rereads the value from the application's
 * display metrics.
 */
package com.melsadex.join.homed.util;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

final class ScaledDensityCallbacks implements ComponentCallbacks {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null && newConfig.fontScale > 0) {
            // update cached value
            ScreenUtils.holder.scaledDensity = ScreenUtils.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        }
    }

    @Override
    public void onLowMemory() {

    }
}
