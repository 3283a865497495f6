/*
 * A WebView subclass that reports its vertical scroll offset to one optional listener after each
 * scroll change.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public X5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null){
			// Passes the new top offset t; horizontal offsets are not reported.
			scrollListener.onScrolled(t);
		}
	}
	
	public interface OnScrollListener{
		public void onScrolled(int scrollEnd);
	}
	
	private OnScrollListener scrollListener;
	public void setOnScrollListener(OnScrollListener l){
		scrollListener = l;
	}

}
