/*
 * Base for the class that performs WeChat shares. WxShareManager.init sets its context and API
 * through these setters, and subclasses can tag values with appendTimestamp.
 */
package com.melsadex.join.homed.share;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public abstract class WxShareStrategy {
	protected IWXAPI api = null;
	protected Context context;

	private static final String TAG = "g";

	public void setContext(Context context) {
		this.context = context;
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}

	public abstract void shareToWx(boolean isShareToTimeline, ShareContent shareContent);

	/**
	 * 拼接额外的一段时间戳
	 */
	protected String appendTimestamp(String str) {

		// Follows the same rule as in WxShareManager: a null value yields only the millisecond
		// digits.
		return (str == null) ? String.valueOf(System.currentTimeMillis()) : str
				+ String.valueOf(System.currentTimeMillis());
	}
}
