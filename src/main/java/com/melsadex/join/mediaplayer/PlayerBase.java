package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Base of the player back-ends (HomedPlayer, ProxyPlayer, IjkPlayerWrap, IjkProxyPlayer). It
 * holds the listeners and declares every call a back-end may answer. The back-ends know several
 * jobs under their own names (position, time-shift window, seek, open mode, tracks); the
 * defaults here hand each name on to the others, so a caller may use any of them and reach the
 * one the back-end overrides. Times are in milliseconds.
 */
public abstract class PlayerBase implements VideoPlayer {

    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;
    protected OnInfoListener onInfoListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;
    protected OnVideoSizeChangedListener onVideoSizeChangedListener;
    protected OnExtraInfoListener onExtraInfoListener;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnExtraInfoListener(OnExtraInfoListener listener) {
        onExtraInfoListener = listener;
    }

    // ---- what every back-end answers ----

    public abstract boolean isPlaying();

    public abstract long getDuration();

    public abstract void setDataSource(String path) throws IOException;

    public abstract void setDataSource(Context context, Uri uri) throws IOException;

    public abstract void pause();

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setSurface(Surface surface);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setAudioStreamType(int streamType);

    public abstract void setVolume(float left, float right);

    // ---- source and preparation ----

    /**
     * Headers are dropped unless the back-end takes them.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(context, uri);
    }

    /**
     * A back-end overrides prepare or prepareAsync; each default hands on to the other.
     */
    public void prepare() throws IllegalStateException, IOException {
        prepareAsync();
    }

    public void prepareAsync() throws IllegalStateException, IOException {
        prepare();
    }

    /**
     * Swaps the source of a running live stream without a new prepare. false: not done here, set
     * the source and prepare again.
     */
    public boolean setLiveDataSource(String url) {
        return false;
    }

    public void reset() {
    }

    public void close() {
    }

    public void setLooping(boolean looping) {
    }

    // ---- position; a back-end overrides one of the two ----

    public long getCurrentPosition() {
        return getCurrentTime();
    }

    public long getCurrentTime() {
        return getCurrentPosition();
    }

    // ---- seek; a back-end overrides seekTo(long) or seek(long) ----

    public void seekTo(int msec) {
        seekTo((long) msec);
    }

    public void seekTo(long msec) {
        seek(msec);
    }

    public void seek(int msec) {
        seek((long) msec);
    }

    public void seek(long msec) {
        seekTo(msec);
    }

    // ---- time-shift window, as wall-clock times; 0 when the stream has none ----

    public long getStartTime() {
        return getTstvStartTime();
    }

    public long getPresentTime() {
        return getTstvPresentTime();
    }

    public long getEndTime() {
        return getTstvEndTime();
    }

    public long getTstvStartTime() {
        return getTimeshiftStart();
    }

    public long getTstvPresentTime() {
        return getAbsolutePosition();
    }

    public long getTstvEndTime() {
        return getTimeshiftEnd();
    }

    public long getTimeshiftStart() {
        return 0;
    }

    public long getTimeshiftEnd() {
        return 0;
    }

    public long getAbsolutePosition() {
        return getTimeshiftStart() + getCurrentPosition();
    }

    // ---- options ----

    /**
     * The open mode: 3 for an HTTP stream, 4 for HLS.
     */
    public void setOpenMode(int mode) {
        setMode(mode);
    }

    public void setMode(int mode) {
    }

    public void setOption(int option, String value) {
    }

    public void setProperty(int property, String value) {
    }

    public String getProperty(int property) {
        return null;
    }

    public void setSoftDecode(boolean enable) {
    }

    public void setPlayerOption(String key, boolean enable) {
    }

    public void setSpeed(int speed) {
    }

    public void setKeepAlive(int seconds) {
    }

    public void changeVodServer(String item, int value) {
    }

    // ---- tracks ----

    public void selectTrack(int track) {
    }

    public List<Integer> getAudioTracks() {
        return getTrackIds();
    }

    public List<Integer> getTrackIds() {
        return getTrackList();
    }

    public List<Integer> getTrackList() {
        return null;
    }

    public String getTrackInfo(int track) {
        return getTrackName(track);
    }

    public String getTrackName(int track) {
        return null;
    }
}
