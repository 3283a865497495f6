package com.melsadex.alarm.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.mediaplayer.VideoSurface;

/**
 * The camera video view of the alarm screens: the project's player view (VideoSurface), which
 * picks the back-end for the stream, with a pause the screens can ask about and resume. A view
 * that does not open video while idle keeps a path given while it is not shown until it shows.
 */
public class VideoTextureSurface extends VideoSurface {
    private boolean openVideoInIdle = true;
    private boolean paused;
    private String pendingPath;

    public VideoTextureSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a path given while the view is not shown opens at once. */
    public void setOpenVideoInIdle(boolean openVideoInIdle) {
        this.openVideoInIdle = openVideoInIdle;
    }

    @Override
    public void setVideoPath(String path) {
        paused = false;
        if (!openVideoInIdle && !isShown()) {
            pendingPath = path;
            return;
        }
        pendingPath = null;
        super.setVideoPath(path);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (pendingPath != null && isShown()) {
            setVideoPath(pendingPath);
        }
    }

    @Override
    public void start() {
        paused = false;
        super.start();
    }

    @Override
    public void pause() {
        paused = isPlaying();
        super.pause();
    }

    /** Goes on after pause(). */
    public void resume() {
        start();
    }

    /** Paused while playing, and not stopped since. */
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void stopPlayback() {
        paused = false;
        pendingPath = null;
        super.stopPlayback();
    }
}
