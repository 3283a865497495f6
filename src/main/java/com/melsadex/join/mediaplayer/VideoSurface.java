package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsadex.join.homed.media.HomedPlayer;
import com.melsadex.join.homed.proxy.ProxyPlayer;
import com.melsadex.join.mediaplayer.ijk.IjkProxyPlayer;

/**
 * The video view of the player screens. For each URI it creates a back-end, renders it on its
 * surface and passes the player's events on to the listeners and the MediaController. Back-ends,
 * by URI: the homed stream server's live, look-back and time-shift streams (playtype
 * live/lookback/timeshift) go to the native HomedPlayer; its other streams (playtype and
 * playtoken, e.g. VOD) to IjkProxyPlayer, which seeks by time through the local proxy; anything
 * else (ads, HLS, camera streams) to ProxyPlayer on Android's MediaPlayer. Where a player's
 * native library is missing, the next one down takes over. Times are in milliseconds.
 */
public class VideoSurface extends SurfaceView implements MediaPlayerControl, SurfaceHolder.Callback {
    private static final String TAG = "VideoSurface";

    private Uri uri;
    private int mode = 3;
    private boolean softDecoder;
    private PlayerBase player;
    private boolean prepared;
    /** start() was asked for before the stream was prepared. */
    private boolean startOnPrepared;

    private VideoPlayer.OnPreparedListener onPreparedListener;
    private VideoPlayer.OnErrorListener onErrorListener;
    private VideoPlayer.OnCompletionListener onCompletionListener;
    private MediaController mediaController;

    public VideoSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, 3);
    }

    /**
     * @param mode the open mode: 3 for an HTTP stream, 4 for HLS
     */
    public void setVideoURI(Uri uri, int mode) {
        this.uri = uri;
        this.mode = mode;
        startOnPrepared = false;
        openVideo();
    }

    public void setUseSoftDecoder(boolean soft) {
        softDecoder = soft;
    }

    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(VideoPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setEnabled(prepared);
        }
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        releasePlayer();
        player = createPlayer(uri);
        player.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                prepared = true;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(vp);
                }
                if (startOnPrepared && player != null && !player.isPlaying()) {
                    player.start();
                }
            }
        });
        player.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public boolean onError(VideoPlayer vp, int what, int extra) {
                Log.d(TAG, "onError what=" + what + ", extra=" + extra);
                if (mediaController != null) {
                    mediaController.hide();
                }
                return onErrorListener != null && onErrorListener.onError(vp, what, extra);
            }
        });
        player.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer vp) {
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(vp);
                }
            }
        });
        player.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(VideoPlayer vp, int what, int extra) {
                if (mediaController != null) {
                    mediaController.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new VideoPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(VideoPlayer vp, int percent) {
                if (mediaController != null) {
                    mediaController.onBufferingUpdate(percent);
                }
            }
        });
        try {
            player.setOpenMode(mode);
            player.setSoftDecode(softDecoder);
            player.setDataSource(getContext(), uri);
            // The holder goes in at once; the native player needs one to open.
            player.setDisplay(getHolder());
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + uri, e);
            if (onErrorListener != null) {
                onErrorListener.onError(player, 1, 0);
            }
        }
    }

    private PlayerBase createPlayer(Uri uri) {
        String playType = uri.isHierarchical() ? uri.getQueryParameter("playtype") : null;
        String playToken = uri.isHierarchical() ? uri.getQueryParameter("playtoken") : null;
        if ("live".equals(playType) || "lookback".equals(playType) || "timeshift".equals(playType)) {
            try {
                return new HomedPlayer();
            } catch (LinkageError e) {
                Log.w(TAG, "native homed player missing: " + e);
            }
        }
        if (playType != null && playToken != null) {
            try {
                return new IjkProxyPlayer();
            } catch (LinkageError e) {
                Log.w(TAG, "ijkplayer missing: " + e);
            }
        }
        return new ProxyPlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        prepared = false;
        if (mediaController != null) {
            mediaController.setEnabled(false);
        }
    }

    @Override
    public void start() {
        if (player != null && prepared) {
            player.start();
        }
        startOnPrepared = true;
    }

    @Override
    public void pause() {
        if (player != null && prepared) {
            player.pause();
        }
        startOnPrepared = false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(int msec) {
        seekTo((long) msec);
    }

    public void seekTo(long msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    /** Start of the time-shift window, wall-clock milliseconds (0 without one). */
    public long getStartTime() {
        return player != null && prepared ? player.getStartTime() : 0;
    }

    /** The wall-clock time being shown in a time-shift window. */
    public long getPresentTime() {
        return player != null && prepared ? player.getPresentTime() : 0;
    }

    public long getEndTime() {
        return player != null && prepared ? player.getEndTime() : 0;
    }

    /**
     * Stops and lets the player go; the URI is forgotten.
     */
    public void stopPlayback() {
        releasePlayer();
        uri = null;
        startOnPrepared = false;
    }

    /**
     * Stops and lets the player go while the screen is away; the URI is kept for the caller.
     */
    public void suspend(int flags) {
        releasePlayer();
        startOnPrepared = false;
    }

    public void release() {
        stopPlayback();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
