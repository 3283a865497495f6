package com.melsadex.join.homed.mobile.widget.MP3player;

/**
 * The callbacks of a lyric display that drives the player.
 */
public interface LyricController {

    /** Told when the user drags the lyric to a line: its index and the line. */
    interface OnLrcSeekListener {
        void onLrcSeeked(int newPosition, LyricLine line);
    }
}
