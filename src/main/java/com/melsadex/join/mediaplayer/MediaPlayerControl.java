package com.melsadex.join.mediaplayer;

/**
 * What an on-screen controller may do to the player (VideoSurface implements it). Times are in
 * milliseconds.
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void seekTo(int msec);
}
