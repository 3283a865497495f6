// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer in the customised build the
// app was linked against (it adds time-shift getters, changeDataSource and changeVodServer); that
// build and its native libraries are not served. A renderer, so a plain stand-in: it decodes and
// shows nothing, but pulls an http(s) source as a player would (so a local proxy in front of it
// runs), reports prepared once the source answers, keeps a playing clock for the position, and
// reports completion at the end of the stream, once its clock has played what it read: it takes
// the stream as BYTES_PER_SECOND (the stand-in server's programmes' rate; a stream says none that
// it could read through the proxy). Only the members the app's callers use.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    /** what of an error this stand-in reports: the source could not be read. */
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    /** extra of an error without an HTTP status. */
    private static final int MEDIA_ERROR_IO = -1004;
    private static final long BYTES_PER_SECOND = 2000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    private String source;
    private Thread reader;
    private volatile boolean playing;
    private volatile boolean released;
    private long positionMs;
    private long playingSince;

    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are ignored here, whereas ijkplayer hands them to its native player before prepare.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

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

    public void setDataSource(String path) throws IOException {
        source = path;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        source = uri.toString();
    }

    /**
     * The headers are ignored here, whereas ijkplayer sends them with its HTTP requests.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        source = uri.toString();
    }

    /** Switches a running stream to another source, without a new prepare. */
    public void changeDataSource(String url) {
        stopReader();
        source = url;
        startReader(false);
    }

    public void changeVodServer(String item, int value) {
    }

    public void prepareAsync() throws IllegalStateException {
        if (source == null) {
            throw new IllegalStateException("no data source");
        }
        startReader(true);
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (!playing) {
                playing = true;
                playingSince = SystemClock.uptimeMillis();
                lock.notifyAll();
            }
        }
    }

    public void pause() {
        synchronized (lock) {
            if (playing) {
                positionMs = getCurrentPosition();
                playing = false;
            }
        }
    }

    public void stop() {
        pause();
        stopReader();
    }

    public void reset() {
        stop();
        source = null;
        positionMs = 0;
    }

    public void release() {
        released = true;
        stop();
    }

    /**
     * Only the playing clock moves here, and the reader keeps its place in the stream, whereas
     * ijkplayer seeks in the source itself.
     */
    public void seekTo(long msec) {
        synchronized (lock) {
            positionMs = msec;
            playingSince = SystemClock.uptimeMillis();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        synchronized (lock) {
            return playing ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
        }
    }

    /** Unknown for a stream: 0. */
    public long getDuration() {
        return 0;
    }

    /**
     * Always 0 here because nothing is decoded, whereas ijkplayer gives the size of the decoded
     * video.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /**
     * The holder is ignored here, whereas ijkplayer renders video onto it.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setAudioStreamType(int streamType) {
    }

    /**
     * Ignored here, whereas ijkplayer sets its output volume.
     */
    public void setVolume(float left, float right) {
    }

    public IjkTrackInfo[] getTrackInfo() {
        return new IjkTrackInfo[0];
    }

    public MediaInfo getMediaInfo() {
        return new MediaInfo();
    }

    /**
     * Ignored here, whereas ijkplayer switches to the track at that index.
     */
    public void selectTrack(int track) {
    }

    /** The time-shift window of the stream, in seconds: this stand-in knows none. */
    public long getTSTVStartTime() {
        return 0;
    }

    public long getTSTVPresentTime() {
        return 0;
    }

    public long getTSTVEndTime() {
        return 0;
    }

    public String getPropertyBandwidthInfo() {
        return null;
    }

    private void startReader(final boolean reportPrepared) {
        final String url = source;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(url, reportPrepared);
            }
        }, "ijk-standin");
        reader.setDaemon(true);
        reader.start();
    }

    private void stopReader() {
        Thread thread = reader;
        reader = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void read(String url, boolean reportPrepared) {
        Thread self = Thread.currentThread();
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            if (reportPrepared) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            final int status = connection.getResponseCode();
            if (status >= 300) {
                fail(status);
                return;
            }
            InputStream in = connection.getInputStream();
            if (reportPrepared) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
            byte[] buffer = new byte[8192];
            long read = 0;
            while (reader == self && !released) {
                synchronized (lock) {
                    while (!playing && reader == self && !released) {
                        lock.wait(200);
                    }
                }
                if (reader != self || released) {
                    return;
                }
                int n = in.read(buffer);
                if (n == -1) {
                    synchronized (lock) {
                        while (getCurrentPosition() < read * 1000 / BYTES_PER_SECOND && reader == self && !released) {
                            lock.wait(20);
                        }
                    }
                    if (reader != self || released) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pause();
                            if (onCompletionListener != null) {
                                onCompletionListener.onCompletion(IjkMediaPlayer.this);
                            }
                        }
                    });
                    return;
                }
                read += n;
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            if (reader == self && !released) {
                fail(MEDIA_ERROR_IO);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    private void post(final Runnable event) {
        final Thread self = Thread.currentThread();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released && reader == self) {
                    event.run();
                }
            }
        });
    }
}
