/*
 * Drives an on-screen video control panel for a media player: play/pause, a seek bar, time labels,
 * a lock button, and gesture hints for seeking, brightness and volume. A Handler keeps two jobs:
 * message 1 hides the panel after a timeout, and message 2 refreshes progress once a second while
 * the panel is shown and no seek is under way. Seek gestures and seek bar drags share one
 * listener, so seeking takes effect only when tracking stops. Volume and brightness gestures
 * change from a baseline, which is saved again when each gesture ends. While locked, show keeps
 * only the lock button, and the gesture methods do nothing.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.format.TimeUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.widget.HProgressBar;
import com.melsadex.join.mediaplayer.MediaController;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

public class VideoMediaController implements MediaController{
	private Context context;
	private View rootView;
	private Button lockButton;
	private HProgressBar seekBar;
	private TextView hintTitleView,hintValueView;
	TextView startTimeView,endTimeView;
	private  TextView backButton,timeView;
	private  TextView pauseButton;
	private boolean locked = false;
	private boolean seeking = false;
	private boolean shown = false;
	private MediaPlayerControl mediaPlayer;
	private AudioManager audioManager = null;
	/**
	 * Volume and brightness baselines that slide gestures change from; a brightness of -1 means
	 * the window's default.
	 */
	private int originalVolume = -1;
	private float originalBrightness = -1f;
	private int maxVolume;
	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		this.mediaPlayer = player;
		updatePauseButton();
	}
	@Override
	public void setEnabled(boolean enable) {
		System.out.println("MediaControllerCallback,setEnabled");
	}

	@Override
	public void show() {
		show(3000);
	}

	/**
	 * Message 1 hides the panel; message 2 updates progress and posts itself again after 1000 ms
	 * while shown, not seeking and with a player set.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				hide();
				removeMessages(1);
				break;
			case 2:
				updateProgress();
				if (!seeking && shown && mediaPlayer != null) {
					Message m = obtainMessage(2);
					sendMessageDelayed(m, 1000);
				}
				break;
			}
			
		}
	};
	
	@Override
	public void show(int timeout) {
		lockButton.setVisibility(View.VISIBLE);
		Message msg = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, timeout);
		if(locked){
			return ;
		}
		if (!shown) {
			rootView.setVisibility(View.VISIBLE);
			shown = true;
			// Starts the progress loop only on the change from hidden to shown, so repeated show
			// calls do not stack refresh messages.
			Message m = handler.obtainMessage(2);
			handler.removeMessages(2);
			handler.sendMessage(m);
			
		}
		updatePauseButton();
	}

	@Override
	public boolean isShowing() {
		return shown;
	}

	@Override
	public void hide() {
		lockButton.setVisibility(View.GONE);
		if (shown) {
			
			rootView.setVisibility(View.GONE);
			
			shown = false;
		}
	}

	@Override
	public void onInfo(int what, int extra) {
		System.out.println("MediaControllerCallback,onInfo");
	}

	@Override
	public void onBuffering(int percent) {
		System.out.println("MediaControllerCallback,onBuffering");
	}

	/**
	 * The panel starts hidden. The root view's context must be an Activity, because brightness and
	 * back are handled through it.
	 */
	public VideoMediaController(View rootView) {
		this.rootView = rootView;
		locked = false;
		context = rootView.getContext();
		initViews(rootView);
		this.rootView.setVisibility(View.GONE);
	}
	private void initViews(View v){
		audioManager = (AudioManager)v.getContext().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		originalBrightness = ((Activity)rootView.getContext()).getWindow().getAttributes().screenBrightness;
		
		pauseButton = (TextView) v.findViewById(R.id.video_pause);
		if(pauseButton!=null){
			ViewStyler.applyIconFont(pauseButton);
			pauseButton.setOnClickListener(pauseClickListener);
		}
		backButton=(TextView)v.findViewById(R.id.video_back);
		if(backButton!=null){
			ViewStyler.applyIconFont(backButton);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity)rootView.getContext()).onBackPressed();				
				}
			});
		}

		seekBar = (HProgressBar) v.findViewById(R.id.video_seek);
		// Listener and enabling are applied only when the found view is a SeekBar.
		if(seekBar instanceof SeekBar){
			seekBar.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(seekListener);
		}
		
		timeView = (TextView) v.findViewById(R.id.video_time);
		startTimeView=(TextView)v.findViewById(R.id.start_time);
		endTimeView = (TextView) v.findViewById(R.id.end_time);
		
		startTimeView.setVisibility(View.VISIBLE);
		endTimeView.setVisibility(View.VISIBLE);
	}
	public void setHintViews(TextView titleView,TextView valueView){
		ViewStyler.applyIconFont(titleView);
		this.hintTitleView = titleView;
		this.hintValueView = valueView;
		this.hintTitleView.setVisibility(View.GONE);
		this.hintValueView.setVisibility(View.GONE);
	}
	public void setLockButton(Button button){
		ViewStyler.applyIconFont(button.getContext(), button.getPaint());
		this.lockButton = button;
		this.lockButton.setOnClickListener(lockClickListener);
	}
	public long getDuration(){
		return mediaPlayer.getDuration();
	}
	public boolean isLocked() {
		return locked;
	}
	public boolean isSeeking() {
		return seeking;
	}
	protected void seekTo(long pos) {
		mediaPlayer.seekTo((int) pos);
	}
	public long getPosition() {
		return mediaPlayer.getCurrentPosition();
	}
	protected void updateTimeText(long pos){

		String timeUse=TimeUtil.formatHourMinSec(pos/1000);
		String timeAll=TimeUtil.formatHourMinSec(getDuration()/1000);
		
		String timeShow="<font color='#FFFFFF'>"+timeUse+"/</font>"+"<font  color='#929292'>"+timeAll+"</font>";

		startTimeView.setText(timeUse);
		endTimeView.setText(timeAll);
	}

	protected void updateProgress() {
		if (mediaPlayer == null) {
			return;
		}
		long duration = getDuration();
		if (duration == 0) {
			return;
		}
		long now = getPosition();
		// the seek bar range is 0..10000
		int per = (int) (10000 * now / duration);
		seekBar.setProgress(per);

		updateTimeText(now);
	}
	/**
	 * Gesture 1 is seek, 2 brightness, 3 volume; starting a seek acts as touching the seek bar,
	 * which stops progress updates and keeps the panel up.
	 */
	public void showGestureHint(int gesture){
		if(locked){
			return ;
		}
		hintTitleView.setVisibility(View.VISIBLE);
		hintValueView.setVisibility(View.VISIBLE);
		if(gesture == 1){
			hintTitleView.setText(context.getResources().getString(R.string.icon_rcontrol_back));
			hintValueView.setText("0%");
			seekListener.onStartTrackingTouch(seekBar);
		}
		if(gesture == 2){
			hintTitleView.setText(context.getResources().getString(R.string.icon_videoview_light)+"\n");
			hintValueView.setText("");
		}
		if(gesture == 3){
			hintTitleView.setText(context.getResources().getString(R.string.icon_videoview_voice)+"\n");
			hintValueView.setText("");
		}
	}
	public void hideGestureHint(int gesture){
		if(locked){
			return ;
		}
		hintTitleView.setVisibility(View.GONE);
		hintValueView.setVisibility(View.GONE);
		if(gesture == 1){
			seekListener.onStopTrackingTouch(seekBar);
		}
		// Ending a brightness or volume gesture stores the new level as the baseline for the next
		// gesture.
		if(gesture == 2){
			  WindowManager.LayoutParams layoutParams = ((Activity)rootView.getContext()).getWindow().getAttributes();
			   originalBrightness = layoutParams.screenBrightness;
		}
		if(gesture == 3){
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	/**
	 * The percent value is used as a number of seconds from the current position: 5.5 at 60000 ms
	 * of 120000 gives 65500 ms and progress 5458. The player seeks only when hideGestureHint(1)
	 * calls onStopTrackingTouch.
	 */
	public void showSeekProgress(float percent){
		System.out.println("showProgress,percent="+percent);
		if(locked){
			return ;
		}
		
		handler.removeMessages(2);
		if (getDuration() == 0) {
			return;
		}
		
		long seekPosition = (long) (percent*1000) + getPosition();
		if(seekPosition > getDuration()){
			seekPosition = getDuration() - 1;
		}
		if(seekPosition < 0){
			seekPosition = 0;
		}
		
		int curProgress = (int) (10000L * seekPosition / getDuration());
		seekBar.setProgress(curProgress);
		// Passing fromuser true makes the listener update the time labels for the previewed
		// position.
		seekListener.onProgressChanged(seekBar, curProgress, true);
		if(percent >= 0){
			hintTitleView.setText(context.getResources().getString(R.string.icon_rcontrol_seek));
		}else{
			hintTitleView.setText(context.getResources().getString(R.string.icon_rcontrol_back));
			
		}
				
		hintValueView.setText(TimeUtil.formatHourMinSec(seekPosition/1000) + "/" + TimeUtil.formatHourMinSec(getDuration()/1000));
	}
	/**
	 * Adds a fraction of the maximum volume to the clamped baseline: with a maximum of 15, a
	 * baseline of 7 and 0.3, the result is 4 + 7 = 11, then it is clamped to 0..max.
	 */
	public void adjustVolume(float percent){
		System.out.println("11111,onVolumeSlide,percent="+percent);
		if(locked){
			return ;
		}
		int v = originalVolume;
		if(v < 0){
			v = 0;
		}
		if(v > maxVolume){
			v = maxVolume;
		}
		
		int volume = (int)(percent * maxVolume) + v;
		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		hintValueView.setText(""+volume);
	}
	/**
	 * A default brightness (-1) is treated as 0.01; adding 0.4 gives 0.41, which shows as 41, and
	 * the result is kept within 0.01..1.
	 */
	public void adjustBrightness(float percent){
		System.out.println("11111,onBrightnessSlide,percent="+percent);
		if(locked){
			return ;
		}
		float orgBn = originalBrightness;
		if(orgBn < 0.01f){
			orgBn = 0.01f;
		}
		WindowManager.LayoutParams layoutParams = ((Activity)this.rootView.getContext()).getWindow().getAttributes();
		layoutParams.screenBrightness = orgBn + percent;
		if (layoutParams.screenBrightness > 1.0f) {
			layoutParams.screenBrightness = 1.0f;
		} else if (layoutParams.screenBrightness < 0.01f) {
			layoutParams.screenBrightness = 0.01f;
		}
		((Activity)this.rootView.getContext()).getWindow().setAttributes(layoutParams);
		hintValueView.setText(""+(int)(layoutParams.screenBrightness*100));
	}
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the panel visible through the drag; onStopTrackingTouch
			// puts back the normal 3 s.
			show(60*60*1000);
			handler.removeMessages(2);
			seeking = true;
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			System.out.println("lalalalallalalal:   "+progress);
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			long duration = getDuration();
			// The bar runs from 0 to 10000, so progress 2500 on a 120000 ms video gives 30000 ms.
			long newposition = (duration * progress) / 10000L;
			updateTimeText(newposition);
		}

		// Seeks to the bar's final position, then restarts the auto-hide timer and the progress
		// loop that onStartTrackingTouch stopped.
		public void onStopTrackingTouch(SeekBar bar) {
			seeking = false; 
			long duration = getDuration();
			long newposition = (duration * bar.getProgress()) / 10000L;
			seekTo(newposition);
			updatePauseButton();
			show(3000);
			handler.sendEmptyMessage(2);
		}
	};
	
	private void updatePauseButton(){
		if(rootView == null||pauseButton==null){
			return ;
		}
		
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			pauseButton.setText(context.getResources().getString(R.string.icon_control_pause));
		}else{
			pauseButton.setText(context.getResources().getString(R.string.icon_videoview_play));
		}

	}
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayPause();
			}
	};
	
	void togglePlayPause() {
		if (mediaPlayer == null) {
			return;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		updatePauseButton();
	}
	private View.OnClickListener lockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlocking shows the panel again; locking hides it, and show then keeps only the lock
			// button visible.
			if (locked) {
				System.out.println("mLockListener,locking==true");
				locked = false;
				lockButton.setText(context.getResources().getString(R.string.icon_videoview_unlock));
				show();
			} else {
				System.out.println("mLockListener,locking==false");
				locked = true;
				lockButton.setText(context.getResources().getString(R.string.icon_videoview_lock));
				hide();
			}
		}
	};
}
