/*
 * Sends a ShareContent to QQ or Qzone through the inherited tencentApi and reports the outcome
 * with toasts from one shared listener. Both share methods build the same kind of target URL from
 * content.type and fill a Bundle of share parameters. They hand the Bundle to tencentApi with
 * qqListener, which receives the result later. isLoggedIn checks the tencentApi session and warns
 * the user when it cannot be used.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.QqShareStrategy;
import com.melsadex.join.homed.share.ShareContent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare extends QqShareStrategy {
	private static final String TAG = "a";

	@Override
	public void shareToQQ(Activity activity, ShareContent content) {
		Log.i(TAG, "shareToQzone");
		String actionUrl = "";
		// The target URL depends on the type. Type 0 uses the download page. Type 22 uses a roomid
		// query with sharetime in seconds and adds eventid only for a non-empty videoId. Any other
		// type uses a videoid query with sharetime in milliseconds. Example: type 22, roomId r1
		// and an empty videoId give shareUrl?roomid=r1&type=22&userid=<id>&sharetime=<seconds>.
		if (content.type == 0)
			actionUrl = AppConfig.downloadBaseUrl;
		else if (content.type == 22) {
			actionUrl = AppConfig.shareUrl + "?roomid=" + content.roomId + "&type=" + content.type + "&userid=" + AppConfig.userId + "&sharetime=" + (System.currentTimeMillis() / 1000);
			if(!TextUtils.isEmpty(content.videoId)) {
				actionUrl += "&eventid=" + content.videoId;
			}
		}
		else
			actionUrl = AppConfig.shareUrl + "?videoid=" + content.videoId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
		Log.d(TAG, "actionUrl = " + actionUrl);
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", content.title);
		// description must be non-null. A text under 19 characters passes through; otherwise the
		// first 19 are kept plus an ellipsis, so a 25-character text becomes 20 characters.
		params.putString("summary", content.description.length() < 19 ? content.description : (content.description.substring(0, 19) + "…"));
		params.putString("targetUrl", actionUrl);

		// The imageUrl key is left out entirely when the content has no image URL.
		if (!TextUtils.isEmpty(content.imageUrl)) {
			params.putString("imageUrl", content.imageUrl);
		}
		params.putString("appName", context.getString(R.string.app_name));

		tencentApi.shareToQQ(activity, params, qqListener);
	}

	@Override
	public void shareToQzone(Activity activity, ShareContent content) {
		Log.i(TAG, "shareToQzone");
		String actionUrl = "";
		if (content.type == 0)
			actionUrl = AppConfig.downloadBaseUrl;
		else if (content.type == 22){
			actionUrl = AppConfig.shareUrl + "?roomid=" + content.roomId + "&type=" + content.type + "&userid=" + AppConfig.userId + "&sharetime=" + (System.currentTimeMillis() / 1000);
			if(!TextUtils.isEmpty(content.videoId)) {
				actionUrl += "&eventid=" + content.videoId;
			}
		}
		else
			actionUrl = AppConfig.shareUrl + "?videoid=" + content.videoId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", content.title);
		// Unlike shareToQQ, the Qzone summary is the full description, not cut to 19 characters.
		params.putString("summary", content.description);
		params.putString("targetUrl", actionUrl);

		if (!TextUtils.isEmpty(content.imageUrl)) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(content.imageUrl);
			// Qzone takes imageUrl as a string list, which here holds the single content image.
			params.putStringArrayList("imageUrl", imageUrls);
		}
		tencentApi.shareToQzone(activity, params, qqListener);
	}

	IUiListener qqListener = new IUiListener() {
		@Override
		public void onError(UiError ret) {
			Log.i(TAG, "onError:" + ret.errorCode);
			Log.i(TAG, "onError:" + ret.errorMessage);
			Log.i(TAG, "onError:" + ret.errorDetail);
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			Log.i(TAG, "BaseUiListener:" + response);
			try {
				JSONObject obj = (JSONObject)response;

				// Only a ret of 0 counts as success. Any other value, or a response without ret,
				// ends in the same toast as onError.
				if (obj.getInt("ret") == 0) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onCancel() {
			Log.i(TAG, "onCancel");
			Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
		}
	};

	//判断QQ有没有登录
	public boolean isLoggedIn() {
		// Returns false when there is no API object, when the session is not valid, or when it has no open id.
		// Any false result also shows a toast asking the user to log in with QQ.
		if(tencentApi == null)
			return false;
		boolean isValid = tencentApi.isSessionValid();
		// The open id check runs only when the session is valid, because || stops at a true
		// !isValid.
		if(!isValid || tencentApi.getQQToken().getOpenId() == null)
			isValid = false;
		if (!isValid)
		{
			Toast.makeText(context, "请使用\t" + "QQ帐号登录" + context.getString(R.string.app_name), Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}

	@Override
	public void shareToWeibo(Activity activity, ShareContent content) {
		Log.i(TAG, "sharedToWeibo");
		if(!isLoggedIn())
			return;
	}
}
