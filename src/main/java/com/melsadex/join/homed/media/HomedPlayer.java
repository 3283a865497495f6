/*
 * Adapts the PlayerBase playback interface to the native player reached through PlayerBridge. The
 * data-source and surface setters only store values, prepare opens the stream with them, and
 * transport calls forward to the bridge. Events from the bridge are translated in the constructor
 * into PlayerBase's prepared, completion, buffering-info and error listeners. These run on the
 * main thread because PlayerBridge posts them through a main-looper Handler. The playing flag is
 * kept locally from calls made on this object, not read back from the native player, and the
 * SurfaceHolder's keep-screen-on flag follows prepare, start, stop and release.
 */
package com.melsadex.join.homed.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melsadex.join.mediaplayer.PlayerBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HomedPlayer extends PlayerBase {
    static final String logTag = "a";

    String url;
    Surface surface;
    SurfaceHolder surfaceHolder;
    PlayerBridge bridge;
    /**
     * Passed unchanged to bridge.open; setOpenMode changes it, and the new value takes effect only
     * on the next prepare.
     */
    private int openMode = 3;

    /**
     * Set by start and both seek overloads, cleared by pause, stop, release and close; native
     * completion or error events do not reset it.
     */
    boolean playing = false;

    public HomedPlayer() {
        // One bridge, and with it one native protocol instance, is created per HomedPlayer.
        bridge = new PlayerBridge();
        bridge.setListener(new PlayerBridge.MessageListener() {
            @Override
            public void onMessage(int msg, int opt, String s) {
                Log.d(logTag, "onMessage what = " + msg + ", otp=" + opt + ",s=" + s);
                // These codes are the Message.what values chosen by PlayerBridge: 5225 is the
                // native message number itself, every other code comes from the native opt field,
                // and the opt received here is the native opt2.
                switch (msg) {
                    case 5202: {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(HomedPlayer.this);
                        }
                        return;
                    }
                    case 5210: {
                        if (onCompletionListener != null) {
                            onCompletionListener.onCompletion(HomedPlayer.this);
                        }
                        break;
                    }
                    case 5222: {
                        if (onInfoListener != null) {
                            //堵塞消息
                            int what;
                            // opt 100 maps to MEDIA_INFO_BUFFERING_END; any other value, e.g. 40,
                            // is reported as MEDIA_INFO_BUFFERING_START with extra 40.
                            if (opt == 100) {
                                what = MediaPlayer.MEDIA_INFO_BUFFERING_END;//锁住
                            } else {
                                what = MediaPlayer.MEDIA_INFO_BUFFERING_START;//堵塞
                            }
                            onInfoListener.onInfo(HomedPlayer.this, what, opt);
                        }
                        break;
                    }
                    case 5225: {
                        if (onErrorListener != null) {
                            // Both error codes reach onError with the bridge code as what and opt
                            // as extra.
                            onErrorListener.onError(HomedPlayer.this, msg, opt);
                        }
                        break;
                    }
                    case 5203: {
                        if (onErrorListener != null) {
                            onErrorListener.onError(HomedPlayer.this, msg, opt);
                        }
                        break;
                    }
                    default: {

                    }
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        // The bridge converts the native value to milliseconds by multiplying by 1000.
        return bridge.getElapsed();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getTstvPresentTime() {
        return bridge.getTstvPresentTime();
    }

    @Override
    public long getTstvStartTime() {
        return bridge.getTstvStartTime();

    }

    @Override
    public long getTstvEndTime() {
        return bridge.getTstvEndTime();
    }

    @Override
    public long getDuration() {
        return bridge.getDuration();
    }

    @Override
    public void seek(long msec) {
        // Marks the player as playing even if it was paused before the seek.
        bridge.seek(msec);
        playing = true;
    }

    @Override
    public void seek(int speed) {
        bridge.seek(speed);
        playing = true;
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        // Without a URL and at least one of surface or holder, prepare returns silently: nothing
        // is opened and no prepared event follows. An explicit Surface wins over the holder's
        // surface when both are set.
        if (url != null && (surface != null || surfaceHolder != null)) {
            if (surface == null) {
                bridge.open(url, surfaceHolder.getSurface(), openMode);
            } else {
                bridge.open(url, surface, openMode);
            }
            if (surfaceHolder != null) {
                surfaceHolder.setKeepScreenOn(true);
            }
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        url = path;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        // The Context and, in the overload below, the headers are ignored; only the URI string is
        // kept for prepare.
        url = uri.toString();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        url = uri.toString();
    }

    @Override
    public void pause() {
        bridge.pause();
        playing = false;
    }

    @Override
    public void start() {
        // The bridge plays at normal speed, the native play call with speed 1.
        bridge.play();
        playing = true;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(true);
        }
    }

    @Override
    public void stop() {
        bridge.stop();
        playing = false;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
    }

    @Override
    public void release() {
        bridge.release();
        playing = false;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
    }

    @Override
    public void close() {
        // Unlike stop and release, close leaves the holder's keep-screen-on flag as it was.
        bridge.close();
        playing = false;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        surfaceHolder = sh;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setAudioStreamType(int streamtype) {

    }

    @Override
    public void setLooping(boolean b) {

    }

    @Override
    public void setVolume(float left, float right) {

    }

    @Override
    public void setOpenMode(int flag) {
        openMode = flag;
    }

    @Override
    public void setOption(int option, String value) {

    }

    @Override
    public void selectTrack(int streamNo) {

    }

    @Override
    public String getTrackInfo(int streamNo) {
        return null;
    }

    @Override
    public List<Integer> getTrackIds() {
        return null;
    }
}
