/*
 * Switches a page area between a loading indicator, a message with an image and an optional
 * refresh action, and hidden. setResources only stores the image, prompt and refresh options; show
 * applies them. Stored values therefore take effect on the next show call.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

public class PageStateLayout extends LinearLayout{
	
	private Context context;
	private View msglayout,loadingView;
	private ImageView stateImage;
	private TextView stateText,refresh;
	
	private int imageResId;
	private CharSequence promptText;
	private boolean showRefresh;
	private CharSequence refreshPromptText;
	private RefreshListener refreshListener;
	
	
	public interface RefreshListener{
		void onRefresh();
	}

	public PageStateLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PageStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initView();
	}
	
	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.layout_page_state, this, true);
		stateImage = (ImageView) findViewById(R.id.netword_disable_image);
		stateText = (TextView) findViewById(R.id.netword_disable_text);
		refresh = (TextView) findViewById(R.id.refresh_again);
		// Clicks are forwarded only when a RefreshListener is set; otherwise tapping refresh does
		// nothing.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshListener != null)
					refreshListener.onRefresh();
			}
		});
		loadingView = findViewById(R.id.loading_view);
		msglayout = findViewById(R.id.netword_disable_layout);
	}
	
	/**
	 * Leaves any refresh label from an earlier call in place, and show still displays it if
	 * showRefresh is true.
	 */
	public PageStateLayout setResources(int imageResId, CharSequence promptText, boolean showRefresh) {
		this.imageResId = imageResId;
		this.promptText = promptText;
		this.showRefresh = showRefresh;
		return this;
	}
	
	/**
	 * Supplying a refresh label always turns the refresh action on.
	 */
	public PageStateLayout setResources(int imageResId, CharSequence promptText, CharSequence refreshPromptText) {
		this.imageResId = imageResId;
		this.promptText = promptText;
		this.refreshPromptText = refreshPromptText;
		this.showRefresh = true;
		return this;
	}
	
	public void setRefreshListener(RefreshListener listener){
		refreshListener = listener;
	}
	
	public void show(){
		this.setVisibility(View.VISIBLE);
		// The loading view is checked for null here and below, but the message layout is used
		// without a check, so the inflated layout must contain it.
		if (loadingView != null)
			this.loadingView.setVisibility(View.GONE);
		this.msglayout.setVisibility(View.VISIBLE);
		stateImage.setImageResource(imageResId);
		stateText.setText(promptText);
		// An empty or null label keeps whatever text the refresh view already has.
		if (!TextUtils.isEmpty(refreshPromptText))
			refresh.setText(refreshPromptText);
		if(showRefresh){
			refresh.setVisibility(View.VISIBLE);
		} else {
			refresh.setVisibility(View.GONE);
		}
	}
	
	public void hide(){
		this.setVisibility(View.GONE);
	}
	
	public void showLoadingView() {
		this.setVisibility(View.VISIBLE);
		this.msglayout.setVisibility(View.GONE);
		if (loadingView != null)
			this.loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole layout, not just the loading view, so show must be called afterwards to
	 * display a message.
	 */
	public void loadingComplete() {
		this.setVisibility(View.GONE);
		if (loadingView != null)
			this.loadingView.setVisibility(View.GONE);
	}
}
