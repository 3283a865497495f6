/*
 * Android service that owns the MediaPlayer and drives it from MusicPlayerManager state published
 * through PlayerEventHub. onCreate registers screen, noisy-audio, SMS and notification-action
 * receivers, a call-state listener, audio focus and the media-button receiver, and release(),
 * called from onDestroy, undoes them. update() dispatches on the manager's state code: 1005 opens
 * the current track, 1000 applies the mode, 1001 seeks and 1002 refreshes the notification. Focus
 * loss, ringing calls, unplugging and notification buttons mostly go back through
 * MusicPlayerManager rather than touching the player directly.
 */
package com.melsadex.mobile.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.event.PlayerEventHub;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.mobile.music.MusicNotification;
import com.melsadex.mobile.music.MusicPlayerManager;
import com.melsadex.mobile.music.receiver.MediaButtonEventReceiver;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class MusicService extends Service implements Observer {
	private static final String TAG = "MusicService" ;
	//是否运行
	public static boolean running = false ;
	//播放器
	private MediaPlayer mediaPlayer = null ;
	/**
	 * Set true only after openMediaPlayer has started playback; prepareMediaPlayer and release
	 * clear it, and it gates getDuration and getCurrentPosition.
	 */
	private boolean prepared=false ;
	//通知
	private MusicNotification notifier ;
	//焦点管理
	private AudioManager audioManager ;
	/**
	 * Kept so release() can unregister the same component that was registered.
	 */
	private ComponentName mediaButtonComponent ;
	private PhoneCallListener phoneCallListener ;
	/**
	 * Marks that volume was lowered one step for a can-duck loss, so a later gain raises it
	 * exactly once and repeated duck events do not lower it again.
	 */
	private boolean ducked = false ;
	
	/**
	 * In-process binder: a client casts the IBinder from onBind to this class and calls getService
	 * to reach the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind"); 
		return new LocalBinder();
	}
	
	/**
	 * Stopping the service leads to onDestroy, which releases the player and every registration.
	 */
	public static void stopMusicService(Context context) {
		Log.i(TAG, "service stop");
		Intent intent = new Intent(context, MusicService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		running = true ;
		registerReceivers();
		
		// From here on, hub notifications reach update(); onDestroy removes the observer again.
		PlayerEventHub.getInstance().addObserver(this) ;
		if(notifier == null) {
			notifier = new MusicNotification(this) ;
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		running = false ;
		PlayerEventHub.getInstance().deleteObserver(this);
		stopSelf();
		release() ;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// A null intent arrives when the system recreates a sticky service after killing it; the
		// service then stops itself even though START_STICKY is still returned.
		if(intent == null) {
			stopSelf();
		}
		return START_STICKY;
	}
	
	private void registerReceivers() {
		// 注册广播接收器,以检测锁屏、电话等系统状态
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_SCREEN_ON);
		theFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// 增加耳机插拔的监听
		theFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		theFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Both receivers are unregistered in release(), which therefore must run once for each
		// onCreate.
		this.registerReceiver(this.screenReceiver, theFilter);
		
		IntentFilter noti_filter = new IntentFilter();
		noti_filter.addAction("com.notification.app.pausemusic");
		noti_filter.addAction("com.notification.app.nextmusic");
		noti_filter.addAction("com.notification.app.premusic");
		this.registerReceiver(notificationReceiver, noti_filter);
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);     
		phoneCallListener = new PhoneCallListener();
		// Call-state callbacks go to PhoneCallListener until release() switches the listener to
		// LISTEN_NONE.
		telephonyManager.listen(phoneCallListener,PhoneStateListener.LISTEN_CALL_STATE);
		
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested when the service is created and again whenever playback starts.
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonEventReceiver.class.getName()); 
		// Routes hardware media buttons to MediaButtonEventReceiver while this service holds the
		// registration.
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
	}
	
	// player modes: 0 stopped, 1 playing, 2 paused
	AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		// Focus events never touch the player directly; they toggle MusicPlayerManager's mode,
		// which comes back to the service as a state-1000 notification.
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "onAudioFocusChange:"+focusChange);
			switch (focusChange) {
            // On regaining focus the volume is raised only if it was ducked, and playback resumes
            // whenever the mode is paused, including a pause the user chose.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (ducked) {
                	ducked = false;
                	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
                // resume playback
                if (MusicPlayerManager.getInstance().getMode() == 2) {
                	MusicPlayerManager.getInstance().toggleMode();
                }
            	break;
            // Permanent and transient losses both pause only when the mode is playing, so a
            // stopped or paused player is left as is.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (MusicPlayerManager.getInstance().getMode() == 1) {
                	MusicPlayerManager.getInstance().toggleMode();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (MusicPlayerManager.getInstance().getMode() == 1) {
                	MusicPlayerManager.getInstance().toggleMode();
                }
                break;
            // Ducking lowers the stream one step rather than pausing, and only while playing.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (MusicPlayerManager.getInstance().getMode() == 1 && !ducked) {
                	ducked = true;
                	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_ALLOW_RINGER_MODES);
                }
                break;
            }
		}
	};
	
	//screen 
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleSystemIntent(intent);
		}
	};
	
	/**
	 * Screen on and off set the manager's loading flag to false and true; unplugging audio output
	 * pauses only when the mode is playing.
	 */
	protected void handleSystemIntent(Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			MusicPlayerManager.getInstance().setLoading(false);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			MusicPlayerManager.getInstance().setLoading(true);
		} else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Log.i(TAG, "android.media.AUDIO_BECOMING_NOISY");
			if (MusicPlayerManager.getInstance().getMode() == 1) {
				MusicPlayerManager.getInstance().toggleMode();
			}
		} else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			
		}
	}
	
	/**
	 * Maps the three notification actions to toggle, next and previous on the manager.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onClickNotifiReceiver:"+intent.getAction());
			if (intent.getAction().equals("com.notification.app.pausemusic")) {
				MusicPlayerManager.getInstance().toggleMode();
			} else if (intent.getAction().equals("com.notification.app.nextmusic")) {
				MusicPlayerManager.getInstance().playNext();
			} else if (intent.getAction().equals("com.notification.app.premusic")) {
				MusicPlayerManager.getInstance().playPrevious();
			}
		}
	};
	
	/**
	 * Only CALL_STATE_RINGING is acted on: it pauses when playing, and no other state resumes
	 * playback.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (MusicPlayerManager.getInstance().getMode() == 1) {
					MusicPlayerManager.getInstance().toggleMode();
				}
				break;
			}
		}
	}
	
	//prepare player
	private void prepareMediaPlayer() {
		// Clears prepared first so position queries return 0 while the player is reset or rebuilt.
		prepared = false ;
		if(mediaPlayer != null) {
			// An existing player is reset to idle and reused; listeners are attached only when the
			// player is first created.
			mediaPlayer.reset() ;
		} else {
			mediaPlayer = new MediaPlayer() ;
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i(TAG, "onCompletion");
					// Finishing a track advances to the next one through the manager.
					MusicPlayerManager.getInstance().playNext();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
			});
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG, "onError,what:"+what+"   extra:"+extra);
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener and no automatic advance happens on error.
					return true;
				}
			});
		}
	}
	
	//player
	private void openMediaPlayer(MusicDetail mInfo) {
		// Only the first attribute_info entry is used; an empty list throws here, outside the try
		// block.
		Log.i(TAG, "openMediaPlayer:"+mInfo.getAttribute_info().get(0).getUrl());
		prepared=false;
		try {
			prepareMediaPlayer();
			Builder builder = Uri.parse(mInfo.getAttribute_info().get(0).getUrl()).buildUpon();  
			builder.appendQueryParameter("accesstoken", AppConfig.accessToken) ;
			builder.appendQueryParameter("programid", mInfo.getProgramid());
			builder.appendQueryParameter("protocol", "http");
			builder.appendQueryParameter("playtype", "music");
			builder.appendQueryParameter("playtoken", mInfo.getPlay_token());
			builder.appendQueryParameter("quality", mInfo.getAttribute_info().get(0).getQuality());
			Log.i(TAG, builder.toString());
			mediaPlayer.setDataSource(builder.toString()); 
			// Synchronous prepare blocks the calling thread until the stream is ready or fails.
			mediaPlayer.prepare();
			// The index is treated as seconds: an index of 30 seeks to 30000 ms before playback
			// starts.
			if(MusicPlayerManager.getInstance().getIndex() != 0) {
				mediaPlayer.seekTo(MusicPlayerManager.getInstance().getIndex() * 1000);
			}
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			mediaPlayer.start();
			//show notification
			notifier.show() ;
			//set status to play mode
			MusicPlayerManager.getInstance().setMode(1);
			// update() has no case for 1004, so this notification informs other observers without
			// re-triggering an action here.
			MusicPlayerManager.getInstance().setState(1004);
			PlayerEventHub.getInstance().notifyChanged(MusicPlayerManager.getInstance()) ;
			//ready to play
			prepared = true ;
		} catch (IOException e) {
			Log.i(TAG, "IOException:"+e.toString());
			ToastUtils.show(BaseApplication.instance, "很抱歉，歌曲不能播放");
		} catch (Exception e) {
			Log.i(TAG, "Exception:"+e.toString());
		}
	}
	
	/**
	 * Applies the mode the manager has already set; mode 0 changes nothing but the notification,
	 * and with no player nothing at all happens.
	 */
	private void togglePlayback() {
		if (mediaPlayer == null) {
			return;
		}
		if (MusicPlayerManager.getInstance().getMode() == 1) {
			//play
			audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			mediaPlayer.start() ;
		} else if (MusicPlayerManager.getInstance().getMode() == 2) {
			//pause
			mediaPlayer.pause() ;
		}
		notifier.show() ;
	}
	
	/**
	 * Stops and frees the player, then undoes the registerReceivers() setup; unregisterReceiver
	 * throws for a receiver that is not registered, so a second call fails.
	 */
	public void release() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release() ;
			mediaPlayer = null ;
		}
		prepared = false ;
		// Undoes what registerReceivers() set up: receivers, media button, audio focus and call listener.
		notifier.cancel() ;
		if (notificationReceiver != null) {
			unregisterReceiver(notificationReceiver);
		}
		if(screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		audioManager.abandonAudioFocus(focusListener);
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
	}
	
	//seek to
	public void seekTo(int index) {
		if(mediaPlayer != null) {
			mediaPlayer.seekTo(index);
		}
	}
	/**
	 * Duration in milliseconds, or 0 both before preparation and when the player throws.
	 */
	public long getDuration() {
		if(prepared) {
			try {
				return mediaPlayer.getDuration() ;
			} catch(Exception e) {
				Log.i(TAG, "getDuration,"+e.toString());
			}
		}
		return 0;
	}
	/**
	 * Playback position in milliseconds, with the same 0 fallback as getDuration.
	 */
	public long getCurrentPosition() {
		if(prepared) {
			try {
				return mediaPlayer.getCurrentPosition() ;
			} catch(Exception e) {
				Log.i(TAG, "getCurrentPosition,"+e.toString());
			}
		}
		return 0 ;
	}
	
	//observer
	@Override
	public void update(Observable observable, Object data) {
		// Notifications whose data is not the MusicPlayerManager are ignored.
		if(data instanceof MusicPlayerManager) {
			MusicPlayerManager _info = (MusicPlayerManager) data ;
			Log.i(TAG, "type:"+_info.getState()+",status:"+_info.getMode());
			switch(_info.getState()) {
			case 1000:{
				// Mode 0 resets the player to idle instead of releasing it, so the next open
				// reuses the same instance.
				if (_info.getMode() == 0) {
					//stop
					prepareMediaPlayer();
				} else if (_info.getMode() == 2) {
					//pause
					togglePlayback();
				} else if (_info.getMode() == 1) {
					//play
					togglePlayback();
				}
				break;
			}
			case 1002:{
				//noti toggle
				notifier.showWithCover(true) ;
				break;
			}
			case 1001:{
				seekTo(_info.getPosition()) ;
				break;
			}
			case 1005:{
				//open music
				openMediaPlayer(_info.getCurrentDetail()) ;
				break;
			}
			}
		}
	}
}
