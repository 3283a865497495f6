package com.melsadex.alarm.base;

/**
 * A fragment that may take the back key (to leave full screen, for example).
 */
public interface BackPressHandler {
    /** true when the press was used. */
    boolean onBackPressed();

    boolean isVisibleToUser();
}
