/*
 * Base for the class that performs Weibo shares. WeiboShareManager.init sets its context and share
 * API through these setters, and shareToWeibo receives each share request.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public abstract class WeiboShareStrategy {

	protected IWeiboShareAPI api = null;
	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setApi(IWeiboShareAPI api) {
		this.api = api;
	}

	public abstract void shareToWeibo(Activity activity, ShareContent content);
}
