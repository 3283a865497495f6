package com.melsadex.join.mediaplayer;

/**
 * The player contract that every back-end (PlayerBase) meets and that the screens' listeners
 * receive: MediaPlayer-style events, each handing over the player that raised it.
 */
public interface VideoPlayer {

    interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    /**
     * extra 2222 means the decoder crashed, 401 an authorisation failure and 404 a bad URL.
     */
    interface OnErrorListener {
        boolean onError(VideoPlayer player, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(VideoPlayer player, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer player, int percent);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoPlayer player, int width, int height);
    }

    /**
     * Extra stream information; no back-end reports any yet.
     */
    interface OnExtraInfoListener {
    }

    void setOnExtraInfoListener(OnExtraInfoListener listener);
}
