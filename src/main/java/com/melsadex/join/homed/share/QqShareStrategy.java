/*
 * Base for the class that performs QQ and Qzone shares. QqShareManager.init fills the Tencent API
 * object and the context through these setters right after storing the strategy.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

public abstract class QqShareStrategy {
	protected com.tencent.tauth.Tencent tencentApi;
	protected Context context;

	public void setTencentApi(com.tencent.tauth.Tencent tencentApi) {
		this.tencentApi = tencentApi;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public abstract void shareToQzone(Activity activity, ShareContent share);

	public abstract void shareToQQ(Activity activity, ShareContent share);

	@Deprecated
	public abstract void shareToWeibo(Activity activity, ShareContent content);
}
