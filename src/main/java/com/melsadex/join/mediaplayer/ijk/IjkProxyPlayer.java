/*
 * Plays media through a local ProxyServer: every source URI is rewritten by the proxy before the
 * IjkMediaPlayer sees it. The original URI, context and surface holder are kept so that a seek can
 * reopen the stream at a new time. Seeking stops, resets and re-prepares the player on a proxy URI
 * for the target time. The prepared flag makes the prepare callback notify the listener only the
 * first time and simply start playback afterwards. Each reopened stream restarts at zero, so
 * position is reported as seekOffset plus the player's own position, while duration and timeshift
 * bounds come from the proxy's streamInfo.
 */
package com.melsadex.join.mediaplayer.ijk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melsadex.join.homed.proxy.ProxyServer;
import com.melsadex.join.mediaplayer.PlayerBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkProxyPlayer extends PlayerBase{
    IjkMediaPlayer player;
    static final String TAG = "a";
    /**
     * False until the first onPrepared; reset and release clear it, so the next prepare notifies
     * the listener again.
     */
    boolean prepared = false;
    /**
     * The original, unproxied source; seekTo builds each new proxy URI from it.
     */
    Uri sourceUri;
    /**
     * Set only by the context-based setDataSource; while it is null, seekTo reopens with the URI
     * as a string instead.
     */
    Context context;
    SurfaceHolder surfaceHolder;
    /**
     * Start of the current stream on the overall timeline, added to the player's position in
     * getCurrentPosition; it is set from streamInfo on the first prepare and by each seek.
     */
    long seekOffset;
    ProxyServer proxyServer;

    public IjkProxyPlayer(){
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (prepared) {
                    // re-prepared after a seek: resume playback directly
                    iMediaPlayer.start();
                } else {
                    // The first prepare picks up the start offset the proxy stream reports,
                    // divided by 1000, before the listener runs, so positions read inside the
                    // callback already include it.
                    seekOffset = proxyServer.streamInfo.getSeekOffset()/1000;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(IjkProxyPlayer.this);
                    }
                    prepared = true;
                }
            }
        });
        player.setOnCompletionListener(new IjkMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkProxyPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (onErrorListener != null) {
                    return onErrorListener.onError(IjkProxyPlayer.this, i, i1);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new IjkMediaPlayer.OnBufferingUpdateListener(){

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if(onBufferingUpdateListener != null){
                    onBufferingUpdateListener.onBufferingUpdate(IjkProxyPlayer.this, percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new IjkMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                if( onVideoSizeChangedListener!= null){
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkProxyPlayer.this, width, height);
                }
            }
        });
        player.setOnInfoListener(new IjkMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                if (onInfoListener != null) {
                    return onInfoListener.onInfo(IjkProxyPlayer.this, i, i1);
                }
                return false;
            }
        });
        // Built after the listeners, which read it only when callbacks fire. A failing start is
        // printed and swallowed, so construction still succeeds.
        proxyServer = new ProxyServer(0);
        try {
            proxyServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getCurrentPosition() {
        return seekOffset+player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getDuration() {
        // A positive stream duration wins and is divided by 1000. Zero or negative falls back to the
        // player's own duration.
        long ot = proxyServer.streamInfo.duration;
        if (ot > 0) {
            return ot / 1000;
        } else {
            return player.getDuration();
        }
    }

    @Override
    public long getStartTime(){
        return proxyServer.streamInfo.tsStart*1000L;
    }

    @Override
    public long getPresentTime(){
        // Sum of the timeshift start scaled by 1000 and the offset-adjusted position.
        return getStartTime()+getCurrentPosition();
    }

    @Override
    public long getEndTime(){
        return proxyServer.streamInfo.tsEnd*1000L;
    }

    @Override
    public void seekTo(long seektime) { //ms
        Log.d(TAG,"seekTo "+seektime);
        // For timeshift streams, a seek time at or past the start is treated as absolute and a
        // smaller one as relative to the start. With tsStart 100, both 130000 and 30000 give
        // seekOffset 30000 and open the proxy at 130000. Other streams use the time as given for
        // both values.
        if (proxyServer.streamInfo.isTimeshift()) {
            if (seektime >= proxyServer.streamInfo.tsStart*1000L) {
                seekOffset = seektime - proxyServer.streamInfo.tsStart*1000L;
            } else {
                seekOffset = seektime;
                seektime += proxyServer.streamInfo.tsStart*1000L;
            }
        } else {
            seekOffset = seektime;
        }
        Log.d(TAG,"seekTo seekTime="+seekOffset+", seek="+seektime);
        // Reopening follows the same data-source path as before: by string when no context was
        // stored, otherwise with the context. reset clears the display, so the saved holder is
        // applied again. Any failure is reported to the error listener as MEDIA_ERROR_UNKNOWN with
        // extra 0.
        if (context == null) {
            try {
                player.stop();
                player.reset();
                player.setDataSource(proxyServer.toProxyUriAt(sourceUri, seektime).toString());
                player.setDisplay(surfaceHolder);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkProxyPlayer.this, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } else {
            try {
                player.stop();
                player.reset();
                player.setDataSource(context, proxyServer.toProxyUriAt(sourceUri, seektime));
                player.setDisplay(surfaceHolder);
                player.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkProxyPlayer.this, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        // Widened and passed to the long overload, so both overloads take milliseconds.
        seekTo((long) msec);
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        player.prepareAsync();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        sourceUri = Uri.parse(path);
        // No context is stored here, so later seeks use the string branch unless a context-based
        // setDataSource ran earlier.
        player.setDataSource(proxyServer.toProxyUri(sourceUri).toString());
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        // The proxy is stopped along with the player; it is created only in the constructor, so
        // the object cannot play again after release.
        player.release();
        proxyServer.stop();
        prepared = false;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface){
        player.setSurface(surface);
    }

    @Override
    public void setMode(int name){

    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void reset() {
        player.reset();
        prepared = false;
    }

    @Override
    public void setProperty(int type, String value){

    }

    @Override
    public String getProperty(int name){
        return null;
    }

    @Override
    public void selectTrack(int name){

    }

    @Override
    public List<Integer> getAudioTracks() {
        return null;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        sourceUri = uri;
        this.context = context;
        uri = proxyServer.toProxyUri(uri);
        // Below API 14 the headers are dropped and only the URI is passed.
        if(Build.VERSION.SDK_INT >= 14) {
            player.setDataSource(context, uri, headers);
        }
        else {
            player.setDataSource(context, uri);
        }
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setSoftDecode(boolean enable) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }
}
