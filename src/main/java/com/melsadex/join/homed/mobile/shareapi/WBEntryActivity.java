/*
 * Receives Weibo share results. On creation and on each new intent, it passes the current intent
 * to the WeiboShareManager singleton with itself as handler. onResponse turns the error code into
 * a toast and closes the activity.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBEntryActivity extends BaseActivity implements IWeiboHandler.Response  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("WXEntryActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
		WeiboShareManager.getInstance(getApplicationContext()).handleResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("WXEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent comes first so that the following getIntent returns this new intent, not the
		// one that created the activity.
		setIntent(intent);
		WeiboShareManager.getInstance(getApplicationContext()).handleResponse(getIntent(), this);
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Codes 0, 1 and 2 each get their own message; any other code falls back to a fourth.
		String msg = response.errCode == 0 ? "分享成功" : response.errCode == 1 ? "分享取消" : response.errCode == 2 ? "分享失败" : "分享返回";
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}
}
