/*
 * Wraps the system vibrator to give a fixed 50 ms pulse; vibrate does nothing if the service was
 * not available.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {

	Vibrator vibrator;
	final long duration = 50;
	Context context;
	
	public VibratorHelper(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void vibrate(){
		if(vibrator != null){
			vibrator.vibrate(duration);
		}
	}

}
