package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;

/**
 * Stand-in for the KSYun streamer SDK's focus/zoom hint interface (vendor SDK, not served).
 */
public interface ICameraHintView {
    void updateZoomRatio(float ratio);

    void startFocus(Rect rect);

    void setFocused(boolean focused);
}
