/*
 * Single-method callback that hands over a view once it is ready.
 */
package com.melsadex.join.homed.mobile.callback;

import android.view.View;

public interface ViewReadyListener {
    public abstract void onViewReady(View view);
}
