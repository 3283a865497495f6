/*
 * Shows a two-button dialog whose title and labels come from an AlertConfig. The left button calls
 * AlertCallback.onCancel and the right one calls onConfirm. With flashEnabled, a tap first lights
 * the button in the theme colour, clears it at 500 ms and calls back at 600 ms, all through
 * handler messages. Neither path dismisses the dialog itself; that is left to the callback's
 * owner.
 */
package com.melsadex.join.homed.mobile.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

public class AlertDialog extends DialogFragment {

	TextView alterText;
	TextView leftButton;
	TextView rightButton;
	
	AlertConfig config;
	AlertCallback callback;
	
	/**
	 * While false, taps call the callback directly with no flash.
	 */
	boolean flashEnabled = false;
	
	/**
	 * config and callback are set only as fields, not in the arguments Bundle, so a dialog that the
	 * system rebuilds has neither and closes.
	 */
	public static AlertDialog newInstance(AlertConfig config, AlertCallback callback) {
		AlertDialog f = new AlertDialog();
		f.config = config;
		f.callback = callback;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme 0 keeps the default dialog theme and only drops the title.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (config == null) {
			dismiss();
			// No content view is created; the dialog is dismissed instead.
			return null;
		}
		View v = inflater.inflate(R.layout.layout_alert_dialog, container, false);
		bindViews(v);
		return v;
	}
	
	private void bindViews(View v) {
		alterText = (TextView) v.findViewById(R.id.alter_text);
		leftButton = (TextView) v.findViewById(R.id.bottom_left);
		rightButton = (TextView) v.findViewById(R.id.bottom_right);
		
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		// The texts the caller gave in its config.
		alterText.setText(config.title);
		leftButton.setText(config.leftLabel);
		rightButton.setText(config.rightLabel);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_left:
				// Message 1 colours the button at once, message 2 clears it after 500 ms, and
				// message 3 calls onCancel 100 ms after that.
				if (flashEnabled) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = leftButton;
					handler.sendMessage(msg);
					
					msg = Message.obtain();
					msg.what = 2;
					msg.obj = leftButton;
					handler.sendMessageDelayed(msg, 500);
					
					handler.sendEmptyMessageDelayed(3, 600);
				} else {
					callback.onCancel();
				}
				break;
			case R.id.bottom_right:
				if (flashEnabled) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = rightButton;
					handler.sendMessage(msg);
					
					msg = Message.obtain();
					msg.what = 2;
					msg.obj = rightButton;
					handler.sendMessageDelayed(msg, 500);
					
					// Same sequence as the left button, but message 4 calls onConfirm.
					handler.sendEmptyMessageDelayed(4, 600);
				} else {
					callback.onConfirm();
				}
				break;
			}
		}
	};
	
	/**
	 * Bound to the looper of the thread that creates the fragment. Messages 1 and 2 carry the
	 * button to recolour; 3 and 4 carry nothing and call the callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((TextView) msg.obj).setBackgroundColor(
						getResources().getColor(AppConfig.themeColorRes));
				break;
			case 2:
				((TextView) msg.obj).setBackgroundColor(
						getResources().getColor(R.color.transparent));
				break;
			case 3:
				callback.onCancel();
				break;
			case 4:
				callback.onConfirm();
				break;
			}
		}
	};
	
	public interface AlertCallback {
		public void onConfirm();
		public void onCancel();
	}

	/**
	 * Plain holder for the three texts. The no-arg constructor leaves them null, and TextView
	 * shows null as empty text.
	 */
	public static class AlertConfig {
		public String title;
		public String leftLabel;
		public String rightLabel;
		
		public AlertConfig() {
			
		}
		
		public AlertConfig(String title, String leftLabel, String rightLabel) {
			this.title = title;
			this.leftLabel = leftLabel;
			this.rightLabel = rightLabel;
		}
	}
}
