/*
 * Base screen that places a subclass layout under a shared title bar with a back button. It binds
 * views with ButterKnife, prepares a loading dialog, and keeps the activity on the event bus only
 * between onStart and onStop.
 */
package com.melsadex.mobile.music.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melsadex.android.event.BusProvider;

import com.melsadex.join.homed.util.DialogUtil;
import com.melsadex.mobile.music.R;

public class BaseBarActivity extends FragmentActivity {

	protected View contentView;
	TextView titleView;
    Unbinder unbinder;
    public String className = "";
	protected Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The subclass layout is added into root_view at full size; if that view is missing,
		// neither the content nor the title bar is set up.
		setContentView(R.layout.activity_base_with_titlebar);
		LinearLayout layout = (LinearLayout) findViewById(R.id.root_view);

		if (layout != null) {
			View contentView = View.inflate(this, getLayoutId(), null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layout.addView(contentView, lp);
			this.contentView = contentView;
			initTitleBar();
		}
		className = getClass().getName();
		// Binding runs after the subclass layout is added, so fields bound in subclasses can find
		// their views.
		unbinder = ButterKnife.bind(this);
		loadingDialog = DialogUtil.createLoadingDialog(this);
	}

    /**
     * Subclasses must return a layout resource; the default null cannot be unboxed when onCreate
     * inflates it.
     */
    protected Integer getLayoutId(){
	    return null;
    }
    
	protected void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_text);
		ImageView backBtn = (ImageView) findViewById(R.id.title_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	protected void setTitleText(String title) {
		// Null or empty titles are ignored, as are calls made before initTitleBar has found the
		// title view.
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbinder.unbind();
		loadingDialog = null;
	}
}
