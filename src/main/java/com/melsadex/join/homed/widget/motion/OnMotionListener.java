package com.melsadex.join.homed.widget.motion;

/**
 * Which way the device was turned (see MotionHelper).
 */
public interface OnMotionListener {
    void onMotionUp();

    void onMotionDown();

    void onMotionLeft();

    void onMotionRight();
}
