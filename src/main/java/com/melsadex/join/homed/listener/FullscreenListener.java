package com.melsadex.join.homed.listener;

/**
 * Tells the host that the monitor player entered or left full screen.
 */
public interface FullscreenListener {
    void onEnterFullscreen();

    void onExitFullscreen();
}
