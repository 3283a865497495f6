/*
 * Overlay of playback controls for a video player, built as a FrameLayout that inflates its own
 * layout and implements MediaController. Its show methods switch the views between cover, tip,
 * windowed playing and full-screen states, and clicks go to a ClickListener. Three flags decide
 * what show() and hide() toggle: fullScreenActive, showing and playing. show(int) queues message 1
 * on the handler, which hides the controls. setMediaPlayer must come before showPlayingView or
 * showFullScreen, which call mediaPlayer without a null check, and setClickListener before
 * exitFullScreen.
 */
package com.melsadex.alarm.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.alarm.R;
import com.melsadex.join.mediaplayer.MediaController;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

public class MediaControllerA extends FrameLayout implements MediaController {
    View topView;
    View bottomView;
    View locationView;
    View messageView;
    ImageView tipImage;
    TextView tipText;
    View loadingView;
    private View controlLayout, backLayout;
    private ImageView backImage, playImage, fullScreenImage, centerPlayImage;
    private SeekBar progressBar;
    private Button alarmButton;
    private TextView addressText;
    private ImageView coverImage;
    Context context;
    Handler handler;
    ClickListener clickListener;
    private MediaPlayerControl mediaPlayer;
    /**
     * Delay in milliseconds before the auto-hide message fires when show(int) is called from the
     * click handlers.
     */
    private final int hideDelay = 5000;
    /**
     * Set by the full-screen click and cleared by exitFullScreen; show() and hide() read it to
     * choose between the top and bottom bars and the windowed icons.
     */
    public boolean fullScreenActive = false;
    /**
     * Set by show() and cleared by hide(); a tap on controlLayout uses it to toggle between the
     * two.
     */
    public boolean showing = false;
    /**
     * True after showPlayingView and false after showCover. While false, taps on controlLayout are
     * ignored and hide() keeps the center play icon visible.
     */
    public boolean playing = false;
    private TextView newsText;

    public void setClickListener( ClickListener clickListener){
        this.clickListener = clickListener;
    }
    /**
     * Only sets the flag read by the controlLayout tap and by hide(); no icon changes.
     */
    public void setPlayState(boolean isPlaying){
        this.playing = isPlaying;
    }

    public interface ClickListener {
        void onBackClick();

        void onFullScreenClick();

        void onAlarmClick();

        void onLocationClick();
    }

    public MediaControllerA(Context context) {
        super(context);
        initView(context);
    }

    public MediaControllerA(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.snow_media_controller_a, this);
        controlLayout = findViewById(R.id.layout_media_control);
        backImage = (ImageView) findViewById(R.id.img_media_control_back);
        backLayout = findViewById(R.id.linear_media_control_back);
        playImage = (ImageView) findViewById(R.id.img_media_control_play);
        fullScreenImage = (ImageView) findViewById(R.id.to_full);
        alarmButton = (Button) findViewById(R.id.btn_media_control_alarm);
        progressBar = (SeekBar) findViewById(R.id.progress_bar);
        addressText = (TextView) findViewById(R.id.tv_media_control_address);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        centerPlayImage = (ImageView) findViewById(R.id.img_play);
        topView = findViewById(R.id.linear_top_view);
        bottomView = findViewById(R.id.linear_bottom_view);
        locationView = findViewById(R.id.linear_location);
        messageView = findViewById(R.id.linear_message);
        tipImage = (ImageView) findViewById(R.id.img_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        loadingView =  findViewById(R.id.ll_loading_view);
        newsText = (TextView) findViewById(R.id.tv_news);

        // Without a Looper argument the Handler binds to the constructing thread's looper, so
        // hide() runs on that thread. Message 1 is the only one acted on.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    hide();
                }
            }
        };

        bindClickListeners();
    }

    private void bindClickListeners(){
        playImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a pending auto-hide so the show(hideDelay) at the end restarts the full
                // five-second countdown instead of an older message hiding the controls early.
                handler.removeMessages(1);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    centerPlayImage.setImageResource(R.drawable.ic_player_normal);
                    playImage.setImageResource(R.drawable.ic_play);
                } else {
                    // With no player attached nothing starts, but the icons still switch to pause.
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    centerPlayImage.setImageResource(R.drawable.ic_pause_normal);
                    playImage.setImageResource(R.drawable.ic_pause);
                }
                MediaControllerA.this.show(hideDelay);
            }
        });

        controlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the cover or tip state, taps do nothing.
                if (!playing) {
                    return;
                }
                if (showing) {
                    hide();
                } else {
                    // Removes any queued hide first, because show(int) adds a message without
                    // clearing older ones.
                    handler.removeMessages(1);
                    MediaControllerA.this.show(hideDelay);
                }
            }
        });

        fullScreenImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen is entered only when a listener is set. The bars are shown before
                // the flag is set, which showFullScreen does not read.
                if (clickListener != null) {
                    clickListener.onFullScreenClick();
                    showFullScreen();
                    fullScreenActive = true;
                }
            }
        });

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded here because exitFullScreen calls the listener without a check.
                if (clickListener != null) {
                    exitFullScreen();
                }
            }
        });

        alarmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Hides the controls before the listener acts, so the overlay does not stay up
                    // behind whatever it opens.
                    hide();
                    clickListener.onAlarmClick();
                }
            }
        });

        locationView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    hide();
                    clickListener.onLocationClick();
                }
            }
        });
    }

    /**
     * 显示提示信息
     * */
    public void showTip(int code, String text){
        // The code argument is used as a drawable resource id for tipImage. The playing flag and
        // loadingView are left unchanged, so later taps still toggle if playback was active.
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        centerPlayImage.setVisibility(GONE);
        fullScreenImage.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        tipText.setText(text);
        tipImage.setImageResource(code);
        locationView.setVisibility(View.GONE);
        playImage.setImageResource(R.drawable.ic_play);
    }
    
    public void showCover(){
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
        centerPlayImage.setVisibility(VISIBLE);
        fullScreenImage.setVisibility(GONE);
        locationView.setVisibility(View.GONE);
        messageView.setVisibility(GONE);
        // Resets to the idle state. Clearing playing disables tap toggling, and hide() then leaves
        // the center play icon showing.
        centerPlayImage.setImageResource(R.drawable.ic_player_normal);
        playImage.setImageResource(R.drawable.ic_play);
        playing = false;
        if(loadingView != null && loadingView.getVisibility() == VISIBLE){
            loadingView.setVisibility(GONE);
        }
    }

    public void showPlayingView() {
        bottomView.setVisibility(GONE);
        topView.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        centerPlayImage.setVisibility(GONE);
        // In full screen the windowed full-screen icon stays hidden.
        if(!fullScreenActive) {
            fullScreenImage.setVisibility(VISIBLE);
        }
        locationView.setVisibility(GONE);
        messageView.setVisibility(GONE);
        // The center icon is updated even though it was just hidden, so the next show() displays
        // the right symbol.
        if(mediaPlayer.isPlaying()){
            centerPlayImage.setImageResource(R.drawable.ic_pause_normal);
            playImage.setImageResource(R.drawable.ic_pause);
        } else {
            centerPlayImage.setImageResource(R.drawable.ic_player_normal);
            playImage.setImageResource(R.drawable.ic_play);
        }
        playing = true;
    }

    public void showFullScreen() {
        bottomView.setVisibility(VISIBLE);
        topView.setVisibility(VISIBLE);
        coverImage.setVisibility(GONE);
        centerPlayImage.setVisibility(GONE);
        fullScreenImage.setVisibility(GONE);
        messageView.setVisibility(GONE);
        locationView.setVisibility(VISIBLE);
        // The flags are not changed here; the full-screen click sets fullScreenActive after this
        // returns.
        if(mediaPlayer.isPlaying()) {
            playImage.setImageResource(R.drawable.ic_pause);
        } else {
            playImage.setImageResource(R.drawable.ic_play);
        }

    }

    public ImageView getBackView() {
        return backImage;
    }

    public ImageView getToFullScreenView() {
        return fullScreenImage;
    }

    public ImageView getCenterImagePlayView() {
        return centerPlayImage;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public Button getAlarmButton() {
        return alarmButton;
    }

    /** The scrolling news line over the video. */
    public TextView getNewsTv() {
        return newsText;
    }

    /**
     * Returns the address text view, not locationView.
     */
    public TextView getMonitorLocationView(){
        return addressText;
    }

    public void exitFullScreen() {
        // fullScreenActive is still true while showPlayingView runs, so the full-screen icon is
        // not made visible yet; it reappears on the next show() once the flag is cleared below.
        clickListener.onBackClick();
        showPlayingView();
        fullScreenActive = false;
    }

    public void setLoadingView(View loadingView) {

    }


    @Override
    public void hide() {
        showing = false;
        locationView.setVisibility(GONE);
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        // If nothing is playing, the center play icon stays as the cover's play button.
        if(playing) {
            centerPlayImage.setVisibility(GONE);
        }
        // In windowed mode the full-screen icon is left as show() set it, so only the center icon
        // disappears.
        if(fullScreenActive) {
            fullScreenImage.setVisibility(GONE);
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
        mediaPlayer = mediaPlayerControl;
    }

    @Override
    public void show() {
        showing = true;
        // Full screen shows the location link and both bars; windowed mode shows only the center
        // play and full-screen icons.
        if(fullScreenActive) {
            locationView.setVisibility(VISIBLE);
            topView.setVisibility(VISIBLE);
            bottomView.setVisibility(VISIBLE);
        } else {
            centerPlayImage.setVisibility(VISIBLE);
            fullScreenImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void show(int timeout) {
        show();
        // Queues message 1, which the handler turns into hide() after timeout milliseconds.
        handler.sendEmptyMessageDelayed(1,timeout);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            // buffering start
            case 701:
                if(loadingView != null){
                    // Shows the loading view only if it is not already visible; a null loadingView
                    // skips both buffering cases.
                    if(loadingView.getVisibility()!=VISIBLE){
                        loadingView.setVisibility(VISIBLE);
                    }
                }
                break;
            // buffering end
            case 702:
                if(loadingView != null){
                    loadingView.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

}
