package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.videoviewfragment.OnFragmentListener;
import com.melsadex.join.mediaplayer.MediaController;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.List;

/**
 * The players' controller: the bar of VideoMediaController (play/pause, seek bar, times, lock,
 * gesture hints) plus what live, time-shift and look-back need: the programme being shown, the
 * buffering view, the ads and limits, and the screen mode. Its host may override
 * {@link #updateProgress()} (return 0 to skip a tick's update). Live and time-shift measure the bar
 * over the programme on air: a seek there shifts time up to now (the callback's onTimeShiftSeek,
 * seconds from the programme's start), and the live control or a seek to now goes back to live.
 */
public class VideoControlView implements MediaController {
    public static final int MODE_WINDOW = 0;
    public static final int MODE_FULLSCREEN = 1;

    private final Activity activity;
    private final Base base;
    private int playType;
    private int screenMode = MODE_WINDOW;
    private View loadingView;
    private OnFragmentListener callback;
    private TimeFormatUtil markInfoOverlay;
    private AdImageSwitcher adSwitcher;
    private List<AdListResp.AdItem> adList;
    private EventListObject.EventListItem eventItem;
    private MarkInfo markInfo;
    private boolean limited;
    private int limitSeconds;
    private long startOffset, timeDelay, markDuration, markStart;
    private MediaPlayerControl player;
    private View liveView;

    /** The bar; each progress tick goes through the controller's updateProgress. */
    private class Base extends VideoMediaController {
        Base(View root) {
            super(root);
        }

        @Override
        protected void updateProgress() {
            VideoControlView.this.updateProgress();
        }

        void barProgress() {
            super.updateProgress();
        }

        @Override
        public long getDuration() {
            return shifting() ? (eventItem.getEnd_time() - eventItem.getStart_time()) * 1000 : super.getDuration();
        }

        @Override
        public long getPosition() {
            return shifting() ? (presentSeconds() - eventItem.getStart_time()) * 1000 : super.getPosition();
        }

        @Override
        protected void seekTo(long pos) {
            if (!shifting()) {
                super.seekTo(pos);
            } else if (pos / 1000 < serverSeconds() - eventItem.getStart_time()) {
                callback.onTimeShiftSeek(pos / 1000);
            } else if (playType == 4) {
                callback.onSwitchToLive(true);
            }
        }
    }

    private boolean shifting() {
        return (playType == 1 || playType == 4) && eventItem != null && callback != null;
    }

    private long serverSeconds() {
        return System.currentTimeMillis() / 1000 - timeDelay;
    }

    /** The time shown: now on live, the time-shift stream's time otherwise. */
    private long presentSeconds() {
        long present = playType == 4 && player instanceof VideoSurface ? ((VideoSurface) player).getPresentTime() / 1000 : 0;
        return present > 0 ? present : serverSeconds();
    }

    public VideoControlView(Activity activity, View controllerRoot, int playType) {
        this.activity = activity;
        this.playType = playType;
        this.base = new Base(controllerRoot);
        liveView = controllerRoot.findViewById(R.id.video_live);
        if (liveView != null) {
            liveView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onSwitchToLive(true);
                }
            });
        }
        setVideoType(playType);
    }

    /** One progress tick: the bar's position and times. 1 when they were updated. */
    protected int updateProgress() {
        base.barProgress();
        return 1;
    }

    public void setLockButton(Button button) {
        base.setLockButton(button);
    }

    public void setLoadingView(View view) {
        loadingView = view;
    }

    public void setInfoViews(TextView titleView, TextView valueView) {
        base.setHintViews(titleView, valueView);
    }

    public void setCallback(OnFragmentListener callback) {
        this.callback = callback;
    }

    public void setScreenMode(int mode) {
        screenMode = mode;
    }


    public void setMarkInfoOverlay(TimeFormatUtil overlay) {
        markInfoOverlay = overlay;
    }

    public void setAdViews(AdImageSwitcher switcher, ImageView closeView, ImageView cornerView) {
        adSwitcher = switcher;
    }

    public void setAdList(List<AdListResp.AdItem> ads) {
        adList = ads;
        if (adSwitcher != null && ads != null) {
            adSwitcher.setImageUrls(ads, 1);
        }
    }

    public void setEventItem(EventListObject.EventListItem item) {
        eventItem = item;
    }

    public EventListObject.EventListItem getEventItem() {
        return eventItem;
    }

    /** Whether playing is limited (a trial), and for how many seconds. */
    public void setLimit(boolean limited, int seconds) {
        this.limited = limited;
        this.limitSeconds = seconds;
    }


    public void setMarkInfo(MarkInfo info, long duration, long start) {
        markInfo = info;
        markDuration = duration;
        markStart = start;
        if (markInfoOverlay != null) {
            markInfoOverlay.showMarkInfo(info);
        }
    }

    /** The programme's start, in server seconds: the clock the progress of live/time-shift counts from. */
    public void setStartOffset(long seconds) {
        startOffset = seconds;
    }

    /** Device seconds minus server seconds. */
    public void setTimeDelay(long seconds) {
        timeDelay = seconds;
    }

    public void setVideoType(int type) {
        playType = type;
        if (liveView != null) {
            liveView.setVisibility(type == 1 || type == 4 ? View.VISIBLE : View.GONE);
        }
    }



    public void showControls() {
        base.show();
    }

    public void showFor(int ms) {
        base.show(ms);
    }

    public void hideControls() {
        base.hide();
    }

    public void togglePlayPause() {
        base.togglePlayPause();
        if (callback != null) {
            callback.onPlayPause();
        }
    }

    public boolean isSeeking() {
        return base.isSeeking();
    }

    public boolean isLocked() {
        return base.isLocked();
    }

    /** A slide began: 1 seek, 2 brightness, 3 volume, 4 a seek back on live. */
    public void onSlideStart(int direction) {
        base.showGestureHint(direction == 4 ? 1 : direction);
    }

    /** A live drag seeks only if it began (leftwards). */
    public void onSlideEnd(int direction) {
        base.hideGestureHint(direction == 4 && base.isSeeking() ? 1 : direction);
    }

    /** Seeks by this many seconds from the position (a drag of x px gives x / 5); not without a length. */
    public void onSeekPercent(float seconds) {
        if (base.getDuration() > 0) {
            base.showSeekProgress(seconds);
        }
    }

    /** Brightness up or down by this share of the full range. */
    public void onBrightnessSlide(float step) {
        base.adjustBrightness(step);
    }

    public void onVolumeSlide(float step) {
        base.adjustVolume(step);
    }

    @Override
    public void hide() {
        base.hide();
    }

    @Override
    public void show() {
        base.show();
    }

    @Override
    public void show(int timeout) {
        base.show(timeout);
    }

    @Override
    public boolean isShowing() {
        return base.isShowing();
    }

    @Override
    public void setEnabled(boolean enabled) {
        base.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        base.setMediaPlayer(player);
    }

    /** Buffering start (701) shows the loading view, its end (702) hides it. */
    @Override
    public void onInfo(int what, int extra) {
        if (loadingView == null) {
            return;
        }
        if (what == 701) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (what == 702) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
