/*
 * Shows a full-screen dialog that edits two boolean flags in the settings preferences.
 * "auto_play_recommend" (default true) is set by two rows that act like radio buttons. "jumpstart"
 * (default false) is toggled like a checkbox through its icon and label. Preferences are opened in
 * onCreateView, and every change is committed at once. Tapping the empty space closes the dialog.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.R;

/**
 * Settings panel for two flags kept in the AppConfig.settingsPrefsName preferences file.
 */
public class VideoSetFragment extends DialogFragment {
	/**
	 * Both are set in onCreateView, and every click listener uses them, so the listeners work only
	 * once the view exists. One editor is reused for each commit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	TextView startIcon;
	TextView recommendOnIcon;
	TextView recommendOffIcon;
	/**
	 * Replaced in onCreateView by the stored value, which defaults to true when the key is absent.
	 */
	boolean autoPlayRecommend = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prefs = getActivity().getSharedPreferences(AppConfig.settingsPrefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		autoPlayRecommend = prefs.getBoolean("auto_play_recommend", true);
		
		View v = inflater.inflate(R.layout.frag_set_video, container, false);
		// Runs after the preference is loaded, because bindViews shows the current state of both
		// flags.
		bindViews(v);
		
		return v;
	}
	
	private void bindViews(View v) {
		recommendOnIcon = (TextView) v.findViewById(R.id.icon_1);
		recommendOffIcon = (TextView) v.findViewById(R.id.icon_2);
		startIcon = (TextView) v.findViewById(R.id.icon_start);
		startIcon.setOnClickListener(jumpStartClickListener);
		ViewStyler.apply(startIcon);
		// Both the icon and its label toggle the flag.
		v.findViewById(R.id.text_start).setOnClickListener(jumpStartClickListener);
		
		v.findViewById(R.id.text_1).setOnClickListener(recommendClickListener);
		v.findViewById(R.id.text_2).setOnClickListener(recommendClickListener);
		refreshRecommendState();
		
		if (prefs.getBoolean("jumpstart", false)) {
			startIcon.setText(getResources().getString(R.string.icon_select));
		} else {
			startIcon.setText("");
		}
		
		v.findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * A tap on the row that is already chosen returns without writing. Otherwise the value flips,
	 * the icons are redrawn and the new value is committed synchronously.
	 */
	View.OnClickListener recommendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_1:
				if (autoPlayRecommend) {
					return;
				}
				autoPlayRecommend = true;
				refreshRecommendState();
				
				prefsEditor.putBoolean("auto_play_recommend", autoPlayRecommend).commit();
				break;
			case R.id.text_2:
				if (!autoPlayRecommend) {
					return;
				}
				autoPlayRecommend = false;
				refreshRecommendState();
				
				prefsEditor.putBoolean("auto_play_recommend", autoPlayRecommend).commit();
				break;
			}
		}
	};
	
	/**
	 * Keeps exactly one of the two icons selected, matching autoPlayRecommend.
	 */
	private void refreshRecommendState() {
		if (autoPlayRecommend) {
			recommendOnIcon.setSelected(true);
			recommendOffIcon.setSelected(false);
		} else {
			recommendOnIcon.setSelected(false);
			recommendOffIcon.setSelected(true);
		}
		
	}
	
	View.OnClickListener jumpStartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the stored value rather than a field. Example: stored false makes the icon
			// show icon_select and writes true.
			boolean jumpstart = prefs.getBoolean("jumpstart", false);

			if (!jumpstart) {
				startIcon.setText(getResources().getString(R.string.icon_select));
			} else {
				startIcon.setText("");
			}
			prefsEditor.putBoolean("jumpstart", !jumpstart);
			prefsEditor.commit();
		}
	};
}
