/*
 * Shows one image full screen in a zoomable view, loading the "url" extra through ImageLoader when
 * that extra is non-empty. On back, a "home" extra of false first restarts MainActivity as a fresh
 * task with a fade; either way the activity finishes.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import cn.melsadex.android.net.imgcache.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ImageScaleActivity extends Activity {
	PhotoView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photoView = new PhotoView(this);
		String url = getIntent().getStringExtra("url");
		// The view is sized to the display's full pixel width and height.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		photoView.setLayoutParams(params);
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance(photoView.getContext()).displayImage(url, photoView);
		}
		setContentView(photoView);
	}

	@Override
	public void onBackPressed() {
		// The default of true means a missing extra simply closes this screen.
		if (!getIntent().getBooleanExtra("home", true)) {
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK replaces the whole task, so back from the new main screen
			// cannot return here.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		finish();
		super.onBackPressed();
	}
}
