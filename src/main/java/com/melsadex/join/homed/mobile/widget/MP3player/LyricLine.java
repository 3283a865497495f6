package com.melsadex.join.homed.mobile.widget.MP3player;

/**
 * One timed line of a lyric: when it starts (milliseconds into the song) and its text.
 */
public class LyricLine {
    public long time;
    public String content;

    public LyricLine(long time, String content) {
        this.time = time;
        this.content = content;
    }
}
