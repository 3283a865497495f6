/*
 * An overlay view that drives a MediaPlayerControl. It toggles play and pause, maps a 0–10000 seek
 * bar onto an event time window, and switches between a compact layout, a full-screen layout, a
 * cover and a message panel. Visibility is tracked by isShowing: show(timeout) rebuilds the layout
 * only when the overlay is hidden, starts a once-per-second progress refresh through the handler,
 * and schedules an automatic hide. playMode 1 lets the user seek within the window given to
 * setEventTime, while mode 2 locks the bar at its end and shows the current clock time. Button
 * taps are forwarded to a ControllerListener, and setMediaPlayer must be called before
 * showPlayerControls, showFullScreenControls or the full-screen tap path.
 */
package com.melsadex.alarm.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.alarm.R;
import com.melsadex.join.mediaplayer.MediaController;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaControllerB extends FrameLayout implements MediaController {
    /**
     * The number of milliseconds the controls stay up after show() with no argument, or after a
     * play, full-screen or tap toggle.
     */
    private final int hideDelay = 5000;
    View topView;
    View bottomView;
    View switchTimeView;
    View messageView;
    ImageView tipImage;
    TextView tipText;
    /**
     * True while the user drags the seek bar; updateProgress returns early and the handler's
     * progress loop stops rescheduling, so the thumb is not moved under the finger.
     */
    private boolean seeking = false;
    /**
     * Mode 1 allows seeking inside the event window; mode 2, the default, pins the bar at its end
     * and shows the wall-clock time. The touch listener, seekTo, showSeekTime and updateProgress
     * all branch on this value.
     */
    private int playMode = 2;
    public boolean isFullScreen = false;
    /**
     * Whether the overlay is currently shown; show() only reapplies visibilities when this is
     * false, which is why the full-screen path calls hide() before show() to force a relayout.
     */
    public boolean isShowing = false;
    /**
     * Set from outside through setPlayState and cleared by the cover and message screens. It is
     * independent of mediaPlayer.isPlaying() and gates tap-to-toggle and whether hide() removes
     * the center play icon.
     */
    public boolean isPlaying = false;
    private MediaPlayerControl mediaPlayer;
    /**
     * The start and end of the event as epoch milliseconds, since they are passed to Date; their
     * difference is the duration that the 0–10000 seek scale maps onto.
     */
    private long eventStartTime;
    private long eventEndTime;
    private Handler handler;
    /**
     * Formats in the device's default time zone, so displayed times follow local time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    ControllerListener clickListener;
    private View controlLayout;
    private ImageView playImage;
    private ImageView backImage;
    private ImageView toFullScreenImage;
    private Button callButton;
    private Button relieveButton, submitButton, reportButton, detailButton;
    private TextView timeText;
    private TextView titleText;
    private ImageView coverImage;
    private ImageView centerPlayImage;
    private View backLayout;
    private SeekBar progressBar;
    View toolbar;
    TextView seekTimeText;
    View spaceView;
    View loadingView;
    Context context;

    public MediaControllerB(Context context) {
        super(context);

        initView(context);
    }

    public MediaControllerB(Context cxt, AttributeSet attrs) {
        super(cxt, attrs, 0);
        initView(cxt);
    }

    public void setClickListener(ControllerListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Runs after the field initializers and the instance block, so seekListener and handler
     * already exist when the listeners below are wired.
     */
    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.media_controller_b, this);
        controlLayout = findViewById(R.id.layout_media_control);
        backImage = (ImageView) findViewById(R.id.img_media_control_back);
        backLayout = findViewById(R.id.linear_media_control_back);
        playImage = (ImageView) findViewById(R.id.img_media_control_play);
        toFullScreenImage = (ImageView) findViewById(R.id.to_full);
        callButton = (Button) findViewById(R.id.btn_media_control_operation_call);
        submitButton = (Button) findViewById(R.id.btn_media_control_operation_submit);
        reportButton = (Button) findViewById(R.id.btn_media_control_operation_report);
        relieveButton = (Button) findViewById(R.id.btn_media_control_operation_relieve);
        detailButton = (Button) findViewById(R.id.btn_media_control_operation_detail);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        timeText = (TextView) findViewById(R.id.tv_media_control_time);
        titleText = (TextView) findViewById(R.id.tv_media_control_title);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        centerPlayImage = (ImageView) findViewById(R.id.img_play);
        topView = findViewById(R.id.linear_top_view);
        bottomView = findViewById(R.id.linear_bottom_view);
        toolbar = findViewById(R.id.fl_toolbar);
        seekTimeText = findViewById(R.id.tv_seek_time);
        spaceView = findViewById(R.id.space_view);
        switchTimeView = findViewById(R.id.linear_switch_time);
        messageView = findViewById(R.id.linear_message);
        tipImage = findViewById(R.id.img_tip);
        tipText = findViewById(R.id.tv_tip);
        loadingView = findViewById(R.id.ll_loading_view);

        // The bar works in ten-thousandths of the event window rather than in milliseconds, so any
        // duration fits; e.g. progress 2500 is a quarter of the way through.
        progressBar.setMax(10000);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // Returning true consumes the touch before the SeekBar sees it, so in mode 2 none of the
        // seekListener tracking callbacks fire from a drag.
        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // the progress bar cannot be dragged in play mode 2
                if (playMode == 2) {
                    return true;
                }
                return false;
            }
        });

        setupClickListeners();
    }

    /**
     * Switching to mode 2 moves the thumb to the end of the bar; switching back to 1 leaves it
     * there until the next updateProgress.
     */
    public void setPlayMode(int mode) {
        playMode = mode;
        if (mode == 2) {
            progressBar.setProgress(10000);
        }
    }

    public void setOperationButtonVisibility(int visibility) {
        findViewById(R.id.ll_wrap_button).setVisibility(visibility);
    }

    /**
     * time is an offset in milliseconds from eventStartTime; it is narrowed to int, and in any
     * mode other than 1 the call is ignored.
     */
    protected void seekTo(long time) {
        if (mediaPlayer == null) {
            return;
        }
        if (playMode == 1) {
            mediaPlayer.seekTo((int) time);
        }
    }

    /**
     * Mode 1 shows the absolute time eventStartTime + time, e.g. a start of 10:00:00 with an
     * offset of 15000 gives 10:00:15; mode 2 ignores time and shows the current clock.
     */
    protected void showSeekTime(long time) {
        if (mediaPlayer == null) {
            return;
        }
        if (playMode == 1) {
            String startTime = timeFormat.format(new Date(eventStartTime + time));
            String endTime = timeFormat.format(new Date(eventEndTime));
            seekTimeText.setText(startTime);
        }
        if (playMode == 2) {
            String startTime = timeFormat.format(new Date());
            seekTimeText.setText(startTime);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // An hour-long timeout keeps the overlay up for the whole drag. show() also posts
            // progress and delay messages, which the two removals right after cancel, so the
            // removals must come after it.
            show(3600000);
            seeking = true;
            handler.removeMessages(MSG_SHOW_PROGRESS);
            handler.removeMessages(MSG_HIDE_CONTROLLER_DELAY);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
            // Only user drags update the label; the setProgress calls made by updateProgress are
            // skipped.
            if (!fromUser) {
                return;
            }
            // Maps bar units to an offset: with a 60000 ms window, position 2500 gives 60000 *
            // 2500 / 10000 = 15000 ms.
            long newPos = getDuration() * position / 10000;
            showSeekTime(newPos);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared first so that the updateProgress call at the end is not cut short.
            seeking = false;
            if (mediaPlayer == null) {
                return;
            }
            long pos = getDuration() * seekBar.getProgress() / 10000;
            int lastMode = playMode;
            // Replaces the hour-long hide from onStartTrackingTouch with one five seconds out and
            // restarts the progress loop.
            show(5000);

            seekTo(pos);
            updateProgress();
        }
    };

    /**
     * This is the length of the event window, not of the media. A missing player, or an end before
     * the start, yields 0, which makes seek offsets 0 and leaves the bar unchanged in
     * updateProgress.
     */
    public long getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }

        long duration = eventEndTime - eventStartTime;
        return duration > 0 ? duration : 0;
    }

    public long getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns the current position in ms for mode 1 and 0 otherwise. The handler calls it every
     * second while the overlay is shown and the media is playing.
     */
    protected int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }
        if (playMode == 1) {
            long position = getCurrentPosition();
            long duration = getDuration();
            if (duration > 0) {
                // The 10000L literal keeps the product in long arithmetic; e.g. position 30000 in
                // a 120000 ms window gives 2500. The duration check above avoids dividing by zero.
                long pos = 10000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            String startTime = timeFormat.format(new Date(eventStartTime + position));
            String endTime = timeFormat.format(new Date(eventEndTime));
            seekTimeText.setText(startTime);
            return (int) position;
        } else {
            // Any mode other than 1 shows the wall-clock time and leaves the bar alone.
            String startTime = timeFormat.format(new Date());
            seekTimeText.setText(startTime);
        }
        return 0;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMonitorTime(String time) {
        timeText.setText(time);
    }

    public void setPlayState(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    private void setupClickListeners() {
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-hide; show(hideDelay) at the end schedules a fresh one.
                handler.removeMessages(MSG_HIDE_CONTROLLER);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    centerPlayImage.setImageResource(R.drawable.ic_player_normal);
                    playImage.setImageResource(R.drawable.ic_play);
                } else {
                    // Without a player, the icons still switch to the pause state.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    centerPlayImage.setImageResource(R.drawable.ic_pause_normal);
                    playImage.setImageResource(R.drawable.ic_pause);
                }
                show(hideDelay);
            }
        });

        controlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until setPlayState(true) is called; the cover and message
                // screens reset the flag to false.
                if (!isPlaying){
                    return;
                }
                handler.removeMessages(MSG_HIDE_CONTROLLER);
                if (isShowing) {
                    hide();
                } else {
                    show(hideDelay);
                }
            }
        });

        toFullScreenImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFullScreenClick();
                    // showFullScreenControls sets isFullScreen and needs a player. The hide()
                    // after it clears isShowing, so show() reapplies the full-screen branch
                    // instead of skipping it.
                    showFullScreenControls();

                    hide();
                    handler.removeMessages(MSG_HIDE_CONTROLLER);
                    show(hideDelay);
                    isFullScreen = true;
                }
            }
        });

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // exitFullScreen calls the listener without a check, hence the null check
                    // here.
                    exitFullScreen();
                }
            }
        });

        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCallClick();
                }
            }
        });

        reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onReportClick();
                }
            }
        });

        relieveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRelieveClick();
                }
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSubmitClick();
                }
            }
        });

        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDetailClick();
                }
            }
        });

        switchTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Hides the overlay before handing off, so its visibilities are already reset
                    // when the listener reacts.
                    hide();
                    clickListener.onSwitchTimeClick();
                }
            }
        });
    }

    /**
     * Replaces the video controls with a fixed tip over the no-monitor image and clears isPlaying.
     */
    public void showNoMonitor() {
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        centerPlayImage.setVisibility(GONE);
        toFullScreenImage.setVisibility(GONE);
        switchTimeView.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        tipText.setText("该报警无监控信息");
        tipImage.setImageResource(R.drawable.bg_no_monitor);
        playImage.setImageResource(R.drawable.ic_play);
        isPlaying = false;
    }

    /**
     * The same layout as showNoMonitor, but with caller-supplied text.
     */
    public void showMessage(String msg) {
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        centerPlayImage.setVisibility(GONE);
        toFullScreenImage.setVisibility(GONE);
        switchTimeView.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        tipText.setText(msg);
        tipImage.setImageResource(R.drawable.bg_no_monitor);
        playImage.setImageResource(R.drawable.ic_play);
        isPlaying = false;
    }


    /**
     * The pre-playback state: the cover and center play icon are visible, both bars are hidden,
     * and isPlaying is cleared.
     */
    public void showCover() {
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        centerPlayImage.setVisibility(View.VISIBLE);
        toFullScreenImage.setVisibility(GONE);
        switchTimeView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        centerPlayImage.setImageResource(R.drawable.ic_player_normal);
        playImage.setImageResource(R.drawable.ic_play);
        isPlaying = false;
    }

    /**
     * The compact layout used outside full screen. mediaPlayer must be set, since its play state
     * picks the icons; isFullScreen and isShowing are left untouched.
     */
    public void showPlayerControls() {
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(View.GONE);
        centerPlayImage.setVisibility(View.GONE);
        toFullScreenImage.setVisibility(VISIBLE);
        switchTimeView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            centerPlayImage.setImageResource(R.drawable.ic_pause_normal);
            playImage.setImageResource(R.drawable.ic_pause);
        } else {
            centerPlayImage.setImageResource(R.drawable.ic_player_normal);
            playImage.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Unlike showPlayerControls, this shows both bars and the switch-time view and marks the
     * controller as full screen; mediaPlayer must be set.
     */
    public void showFullScreenControls() {
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        centerPlayImage.setVisibility(View.GONE);
        toFullScreenImage.setVisibility(View.GONE);
        switchTimeView.setVisibility(VISIBLE);
        messageView.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            playImage.setImageResource(R.drawable.ic_pause);
        } else {
            playImage.setImageResource(R.drawable.ic_play);
        }
        isFullScreen = true;
    }

    /**
     * Like showMessage but with a chosen icon; it leaves switchTimeView and isPlaying as they are.
     */
    public void showMessageWithIcon(int iconId, String text) {
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(View.GONE);
        centerPlayImage.setVisibility(View.GONE);
        toFullScreenImage.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        tipText.setText(text);
        tipImage.setImageResource(iconId);
        playImage.setImageResource(R.drawable.ic_play);
    }

    /**
     * Values are epoch milliseconds; getDuration clamps an end before the start to 0.
     */
    public void setEventTime(long startTime, long endTime) {
        eventStartTime = startTime;
        eventEndTime = endTime;
    }

    public ImageView getBackView() {
        return backImage;
    }

    public ImageView getToFullScreenView() {
        return toFullScreenImage;
    }

    public ImageView getCenterImagePlayView() {
        return centerPlayImage;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public TextView getMonitorTimeView() {
        return timeText;
    }

    /**
     * Requires a listener and a player. The listener is notified before the compact layout is
     * restored, and isFullScreen is cleared last, so any show() made during onBackClick still
     * takes the full-screen branch.
     */
    public void exitFullScreen() {
        clickListener.onBackClick();
        showPlayerControls();
        isFullScreen = false;
    }

    public void setLoadingView(View loadingView) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    public interface ControllerListener {

        void onBackClick();

        void onFullScreenClick();

        void onCallClick();

        void onReportClick();

        void onSubmitClick();

        void onRelieveClick();

        void onDetailClick();

        void onSwitchTimeClick();
    }

    @Override
    public void hide() {
        isShowing = false;
        switchTimeView.setVisibility(GONE);
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        // While isPlaying is false, the center play icon stays visible.
        if (isPlaying) {
            centerPlayImage.setVisibility(GONE);
        }
        // Outside full screen, the full-screen button stays visible while the bars hide.
        if (isFullScreen) {
            toFullScreenImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
    }

    @Override
    public void show() {
        show(hideDelay);
    }

    @Override
    public void show(int timeout) {
        // Visibility is only rebuilt on a hidden-to-shown transition; while the overlay is shown,
        // calls just refresh the timers.
        if (!isShowing) {
            // Full screen shows both bars and the toolbar and hides the seek-time label and
            // spacer. The compact branch does the reverse and also shows the center play and
            // full-screen icons.
            if (isFullScreen) {
                switchTimeView.setVisibility(View.VISIBLE);
                topView.setVisibility(VISIBLE);
                bottomView.setVisibility(VISIBLE);
                toFullScreenImage.setVisibility(View.GONE);
                seekTimeText.setVisibility(GONE);
                spaceView.setVisibility(GONE);
                toolbar.setVisibility(VISIBLE);
            } else {
                centerPlayImage.setVisibility(View.VISIBLE);
                toFullScreenImage.setVisibility(View.VISIBLE);
                seekTimeText.setVisibility(VISIBLE);
                spaceView.setVisibility(VISIBLE);
                bottomView.setVisibility(VISIBLE);
                toolbar.setVisibility(GONE);
            }
            isShowing = true;

            updateProgress();
        }

        // Each call starts a progress refresh right away, and that refresh keeps rescheduling
        // itself while the handler's conditions hold.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        handler.sendEmptyMessage(MSG_HIDE_CONTROLLER_DELAY);
        Message msg = handler.obtainMessage(MSG_HIDE_CONTROLLER);
        // A timeout of 0 schedules no hide and leaves any pending one in place; otherwise the
        // previous hide is replaced by one timeout ms from now.
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            handler.sendMessageDelayed(msg, timeout);
        }

    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onInfo(int cmd, int param) {
        switch (cmd) {
            // buffering started
            case 701:
                // loadingView is the view found in the inflated layout; codes other than these two
                // are ignored.
                if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
            // buffering ended
            case 702:
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int MSG_HIDE_CONTROLLER_DELAY = 3;

    {
        // Built with the no-argument constructor, so it posts to the Looper of the thread that
        // constructs the view. It is created before the constructor body runs, so initView and the
        // listeners can use it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_HIDE_CONTROLLER_DELAY:
                        if (mediaPlayer == null) {
                            return;
                        }
                        break;
                    // Posted by show() with its timeout, and replaced each time show() is called
                    // with a nonzero one.
                    case MSG_HIDE_CONTROLLER:
                        hide();
                        break;
                    // Refreshes once, then posts itself again a second later only while not
                    // seeking, the overlay is shown and the player reports playing; otherwise the
                    // loop stops until the next show().
                    case MSG_SHOW_PROGRESS:
                        updateProgress();
                        if (!seeking && isShowing && mediaPlayer != null && mediaPlayer.isPlaying()) {
                            msg = obtainMessage(MSG_SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000);
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
