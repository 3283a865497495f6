package com.melsadex.join.mediaplayer;

/**
 * The playback controls a VideoSurface drives: it hands itself over with setMediaPlayer, enables
 * them once the stream is prepared, and passes on the player's info and buffering events.
 */
public interface MediaController {
    void hide();

    void show();

    /**
     * Shows the controls and hides them again after timeout milliseconds.
     */
    default void show(int timeout) {
        show();
    }

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl player);

    /**
     * MediaPlayer info codes, e.g. MEDIA_INFO_BUFFERING_START (701) and _END (702).
     */
    void onInfo(int what, int extra);

    /**
     * The buffered percentage of the stream. The controllers know it under other names too, so
     * it is handed on to each of them.
     */
    default void onBufferingUpdate(int percent) {
        onProgressUpdate(percent);
        onBuffering(percent);
        updateBufferPercent(percent);
    }

    default void onProgressUpdate(int percent) {
    }

    default void onBuffering(int percent) {
    }

    default void updateBufferPercent(int percent) {
    }

    /**
     * The playback position in seconds.
     */
    default void updateTime(int seconds) {
    }
}
