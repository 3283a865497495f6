package com.melsadex.join.mobile.live.stream;

/**
 * The push streamer behind StreamerFacade: camera capture and RTMP push of the live console.
 */
public interface StreamControl {
    void startStream();

    void pause();

    void resume();

    boolean isStreaming();

    void switchCamera();

    void release();
}
