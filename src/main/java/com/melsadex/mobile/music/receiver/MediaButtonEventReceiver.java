/*
 * Turns hardware media-button broadcasts into player commands. onReceive keeps only
 * ACTION_MEDIA_BUTTON key-up events, packs the key code and press duration into a Message with
 * what 100 and hands it to the handler. handleMessage treats presses over 1000 ms as long and, for
 * short presses only, calls MusicPlayerManager's playNext, playPrevious or toggleMode. Stop,
 * rewind, fast-forward and every long press are only logged.
 */
package com.melsadex.mobile.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.melsadex.mobile.music.MusicPlayerManager;

public class MediaButtonEventReceiver extends BroadcastReceiver {
	private static final String TAG = "MediaButtonEventReceiver" ;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){  
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);  
            if (event == null) {  
                return;  
            }
            // Each press arrives as a down and an up event; acting only on the up event runs each
            // press once and lets its full duration be measured.
            if (event.getAction() != KeyEvent.ACTION_UP) {  
            	return; 
            }
            Log.i(TAG, "onEvent:" + event.getKeyCode());
            int keycode = event.getKeyCode(); 
            // Press length in milliseconds, e.g. down at 5000 and up at 6200 gives 1200, which
            // counts as a long press below.
            long eventtime = event.getEventTime() - event.getDownTime();
            
            Message msg = Message.obtain() ;
            msg.what = 100 ;
            Bundle _bData = new Bundle() ;
            _bData.putInt("key_code", keycode) ;
            _bData.putLong("event_time", eventtime) ;
            msg.setData(_bData) ;
            
            handler.sendMessage(msg) ;
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this receiver, so
	 * handleMessage runs there after onReceive has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100) {
				int key_code = msg.getData().getInt("key_code") ;
				boolean longPress = false ;
				long duration = msg.getData().getLong("event_time") ;
				// Exactly 1000 ms still counts as a short press.
				if(duration > 1000) {
					longPress = true ;
				} else {
					longPress = false ;
				}
				switch (key_code) {
		        case KeyEvent.KEYCODE_MEDIA_STOP: { 
		        	Log.i(TAG, "KEYCODE_MEDIA_STOP") ;
		        	break ;
		        }
		        case KeyEvent.KEYCODE_MEDIA_NEXT: { 
		        	if(longPress) {  
		        		Log.i(TAG, "KEYCODE_MEDIA_NEXT,LONG") ;
		        	} else {  
		        		Log.i(TAG, "KEYCODE_MEDIA_NEXT,TEMP") ;
		        		MusicPlayerManager.getInstance().playNext() ;
		        	}
		        	break ; 
		        }
		        case KeyEvent.KEYCODE_MEDIA_REWIND: { 
		        	Log.i(TAG, "KEYCODE_MEDIA_REWIND") ;
		        	break ; 
		        }
		        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: { 
		        	if(longPress) {  
		        		Log.i(TAG, "KEYCODE_MEDIA_PREVIOUS,LONG") ;
		        	} else {  
		        		Log.i(TAG, "KEYCODE_MEDIA_PREVIOUS,TEMP") ;
		        		MusicPlayerManager.getInstance().playPrevious() ;
		        	}
		        	break ; 
		        }
		        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: { 
		        	Log.i(TAG, "KEYCODE_MEDIA_FAST_FORWARD") ;
		        	break ; 
		        }
		        // A headset hook press falls through to the play/pause case, so a single-button
		        // headset toggles playback.
		        case KeyEvent.KEYCODE_HEADSETHOOK: 
		        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: { 
		        	if(longPress) {  
		        		Log.i(TAG, "KEYCODE_MEDIA_PLAY_PAUSE,LONG") ;
		        	} else { 
		        		Log.i(TAG, "KEYCODE_MEDIA_PLAY_PAUSE,TEMP") ;
		        		MusicPlayerManager.getInstance().toggleMode() ;
		        	}
		            break ; 
		        }
				}
			}
			super.handleMessage(msg);
		}
	} ;
}
