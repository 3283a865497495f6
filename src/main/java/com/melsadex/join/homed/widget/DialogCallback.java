package com.melsadex.join.homed.widget;

/**
 * Told which part of a message dialog was tapped.
 */
public interface DialogCallback {
    /**
     * @param button 101 the message, 102 the left button, 103 the centre one, 104 the right one
     */
    void onButtonClick(int button);
}
