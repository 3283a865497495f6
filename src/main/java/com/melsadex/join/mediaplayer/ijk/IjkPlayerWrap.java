/*
 * Adapts an IjkMediaPlayer to the PlayerBase interface. The constructor creates the player,
 * bridges each of its callbacks to the matching PlayerBase listener with this wrapper as the
 * source, and sets decoding and buffering options, including a native log level read from a system
 * property. Control calls then go straight to the wrapped player, with time getters scaled by 1000
 * and seeks in two units. Data-source calls first ask handledByProxy, which returns false here, so
 * the source always reaches the player. After release the player field is null, and only stop,
 * reset, release and setLiveDataSource check for that.
 */
package com.melsadex.join.mediaplayer.ijk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melsadex.join.mediaplayer.PlayerBase;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Wraps IjkMediaPlayer directly. Every time read from the player is scaled by 1000, and
 * seekTo(long) divides by 1000, so values go in and out in the same unit. seekTo(int) takes
 * milliseconds.
 */
public class IjkPlayerWrap extends PlayerBase {

    /**
     * Created once in the constructor and set to null by release; nothing here re-creates it, so a
     * released wrapper cannot be reused.
     */
    IjkMediaPlayer player;
    static final String TAG = "b";

    /**
     * Read by the constructor and rewritten by setSoftDecode; because it starts false,
     * construction always turns the MediaCodec options on.
     */
    private boolean softDecode = false;

    public IjkPlayerWrap() {
        player = new IjkMediaPlayer();

        // Each bridge below passes this wrapper instead of the native IMediaPlayer, so listeners
        // registered on PlayerBase see the wrapper; with no listener set, error and info return
        // false.
        player.setOnPreparedListener(new IjkMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkPlayerWrap.this);
                }
            }
        });

        player.setOnCompletionListener(new IjkMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkPlayerWrap.this);
                }
            }
        });

        player.setOnErrorListener(new IjkMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (onErrorListener != null) {
                    return onErrorListener.onError(IjkPlayerWrap.this, what, extra);
                }
                return false;
            }
        });

        player.setOnInfoListener(new IjkMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.i("IjkPlayerWrap","onInfo what="+what+",extra="+extra);
                if (onInfoListener != null) {
                    return onInfoListener.onInfo(IjkPlayerWrap.this, what, extra);
                }
                return false;
            }
        });

        player.setOnBufferingUpdateListener(new IjkMediaPlayer.OnBufferingUpdateListener(){

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkPlayerWrap.this, percent);
                }
            }
        });

        // The sample aspect ratio (sar_num, sar_den) is dropped, and only width and height reach
        // the listener.
        player.setOnVideoSizeChangedListener(new IjkMediaPlayer.OnVideoSizeChangedListener(){

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width,
                                           int height, int sar_num, int sar_den) {
                if( onVideoSizeChangedListener!= null){
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkPlayerWrap.this, width, height);
                }
            }

        });

        // Packet buffering is set to 0 for every source; setDataSource sets it again for live
        // URLs.
        player.setOption(4, "packet-buffering", 0);

        // The log level is 8 minus the property value: the default "4" gives 4 and "2" gives 6,
        // while results outside 0..8, such as "10" giving -2, fall back to 4. getSystemProperty
        // returns an empty string on failure, and that also yields 4.
        String logLevelStr = getSystemProperty("persist.ipanel.player.loglevel","4");
        Log.i("IjkPlayerWrap","logLevelStr="+logLevelStr);
        int logLevel = 4;
        if (logLevelStr == null || logLevelStr.equalsIgnoreCase("")) {
            logLevel = 4;
        } else {
            logLevel = 8-Integer.parseInt(logLevelStr);
            if (logLevel < 0 || logLevel > 8) {
                logLevel = 4;
            }
        }
        IjkMediaPlayer.native_setLogLevel(logLevel);

        if (false == softDecode) {
            player.setOption(4, "mediacodec", 1);                         // 1 mediacodec: 0 libavcodec
            player.setOption(4, "mediacodec-mpeg2", 1);
            player.setOption(4, "mediacodec-hevc", 1);
        }
        // Frame dropping and frame skipping options are set without a condition, so they hold for
        // both decoding modes.
        player.setOption(4, "framedrop", 1);                            // 跳帧
        player.setOption(2, "skip_frame", 1);
        player.setOption(4, "skip-calc-frame-rate",1);

    }

    /**
     * Reads an Android system property by calling android.os.SystemProperties.get(name, default)
     * through reflection, because that class is not in the public SDK. Any failure, such as a
     * missing class or method, is logged and returns an empty string rather than defValue, so
     * callers must treat empty as unset.
     */
    public static String getSystemProperty(String name,String defValue) {
        String value="";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class, String.class);
            value = (String) (getMethod.invoke(null, name, defValue));
        } catch (Exception e) {
            Log.e(TAG, "getProperty failed. " + name);
            e.printStackTrace();
            value = "";
        }
        Log.i(TAG, "getProperty name = " + name + " value = " + value);
        return value;
    }

    @Override
    public long getCurrentPosition() {
        // The player's position is multiplied by 1000, e.g. 1500 becomes 1,500,000; getStartTime,
        // getPresentTime, getEndTime and getDuration scale the same way.
        return player.getCurrentPosition() * 1000L;
    }

    @Override
    public long getStartTime() {
        return player.getTSTVStartTime() * 1000L;
    }

    @Override
    public long getPresentTime() {
        return player.getTSTVPresentTime() * 1000L;
    }

    @Override
    public long getEndTime() {
        return player.getTSTVEndTime() * 1000L;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getDuration() {
        return player.getDuration() * 1000L;
    }

    @Override
    public void seekTo(int msec) {
        // Already milliseconds, the player's own unit: 5000 reaches the player as 5000.
        player.seekTo(msec);
    }

    @Override
    public void seekTo(long usec) { // 微妙
        // Integer division drops the remainder below 1000: 5,000,999 seeks to 5000.
        player.seekTo(usec / 1000);
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        player.prepareAsync();
    }

    @Override
    public boolean setLiveDataSource(String url) {
        Log.d(TAG,"setLiveDataSource, uri=" + url);
        if (player != null) {
            // indexOf greater than 0 needs the marker somewhere after the first character. A live
            // URL switches the running player's source in place through changeDataSource and
            // returns true; any other URL, or a released player, goes to the base implementation.
            if (url.indexOf("playtype=live") > 0) {
                player.changeDataSource(url);
                return true;
            }
        }
        return super.setLiveDataSource(url);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (!handledByProxy(Uri.parse(path))) {
            // Live URLs also get MediaCodec resolution-change handling and packet buffering 0, set
            // before the source is handed to the player.
            if (path.indexOf("playtype=live") > 0) {
                player.setOption(4, "mediacodec-handle-resolution-change", 1);
                player.setOption(4, "packet-buffering", 0);
            }
            player.setDataSource(path);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (!handledByProxy(uri)) {
            // The calling app's package name is passed as a player option before the source is
            // set; the headers overload does the same.
            player.setOption(4, "packagename", context.getPackageName());
            player.setDataSource(context, uri);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        if (!handledByProxy(uri)) {
            player.setOption(4, "packagename", context.getPackageName());
            player.setDataSource(context, uri, headers);
        }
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
        // After release the field is null, so stop, reset and release return early instead of
        // throwing.
        if (player == null) {
            return;
        }
        player.stop();
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        player.release();
        // Clearing the field is what the null checks in stop, reset, release and setLiveDataSource
        // rely on.
        player = null;
    }

    @Override
    public void reset() {
        if (player == null) {
            return;
        }
        player.reset();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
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
    public void selectTrack(int name){
        Log.i(IjkPlayerWrap.class.getSimpleName(),"selectTrack = "+name);
        player.selectTrack(name);
    }

    @Override
    public List<Integer> getAudioTracks() {
        Log.i(IjkPlayerWrap.class.getSimpleName(),"getAudioTracks");
        // Returns the pid of every track whose stream metadata is present, in getTrackInfo order
        // and without filtering by track type. Tracks without metadata are logged and skipped, so
        // an empty list means no track carried metadata.
        IjkTrackInfo[] tracks = player.getTrackInfo();
        player.getMediaInfo();

        List<Integer> pidList = new ArrayList<>();
        for (IjkTrackInfo trackInfo : tracks) {
            if (trackInfo.mStreamMeta != null) {
                Log.i(IjkPlayerWrap.class.getSimpleName(),"trackInfo = "+trackInfo.mStreamMeta.pid);
                pidList.add(trackInfo.mStreamMeta.pid);
            } else {
                Log.i(IjkPlayerWrap.class.getSimpleName(),"trackInfo = "+trackInfo.mStreamMeta);
            }

        }

        return pidList;
    }

    @Override
    public void changeVodServer(String item, int value) {
        player.changeVodServer(item, value);
    }

    @Override
    public void setProperty(int type, String value) {

    }

    @Override
    public String getProperty(int type){
        // Only property type 7002 is answered, with the player's bandwidth info string; every
        // other type returns null.
        if (type == 7002) {
            return player.getPropertyBandwidthInfo();
        }
        return null;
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
        softDecode = enable;
        // false sets the hardware decoding options back on.
        if (softDecode) {
            player.setOption(4, "mediacodec", 0);
            player.setOption(4, "mediacodec-mpeg2", 0);
            player.setOption(4, "mediacodec-hevc", 0);
        } else {
            player.setOption(4, "mediacodec", 1);
            player.setOption(4, "mediacodec-mpeg2", 1);
            player.setOption(4, "mediacodec-hevc", 1);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setPlayerOption(String key, boolean enable) {
        if (enable) {
            player.setOption(4, key, 0);
        } else {
            player.setOption(4, key, 1);
        }
    }

    /**
     * A package-private hook checked by every setDataSource overload here; returning true skips
     * handing the source to the player. In this class it always returns false.
     */
    boolean handledByProxy(Uri uri) {
        return false;
    }
}
