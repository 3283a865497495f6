/*
 * Inflates a static screen with a title bar, styles its back button through ViewStyler and sets a
 * fixed title. The back button hands control to the host activity's onBackPressed, so what happens
 * next is decided by the activity.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

public class FullScreenUseFragment extends BaseFragment{
	
	private TextView backButton;
	private TextView titleText;
	
	public final String TAG = FullScreenUseFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fullscreenuse, container, false);
		backButton = (TextView) v.findViewById(R.id.title_back);
		ViewStyler.apply(backButton);
		titleText = (TextView) v.findViewById(R.id.title_text);
		titleText.setText("全屏播放手势");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is routed through the activity instead of popping this fragment directly.
				getActivity().onBackPressed();
			}
		});

		return v;
	}
}
