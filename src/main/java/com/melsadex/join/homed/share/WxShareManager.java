/*
 * Sets up WeChat access once per process. init creates the API with AppConfig.wechatAppId,
 * registers the app and hands the API and context to a WxShareStrategy. The instance then sends
 * authorization requests, passes incoming intents to a handler and forwards share calls to the
 * strategy. saveToken stores the returned credentials in the com_wx_sdk_android preferences.
 */
package com.melsadex.join.homed.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareManager {
	public static WxShareManager instance = null;
	private static IWXAPI api = null;
	public static WxShareStrategy strategy = null;

	private static Context context = null;

	public static void init(Context context, WxShareStrategy wxshareStrategy) {
		if (instance == null) {
			instance = new WxShareManager();
			WxShareManager.context = context;
			api = WXAPIFactory.createWXAPI(context, AppConfig.wechatAppId);
			api.registerApp(AppConfig.wechatAppId);
			strategy = wxshareStrategy;
			wxshareStrategy.setContext(context);
			wxshareStrategy.setApi(api);
		}
	}

	public static WxShareManager getInstance(Context context) {
		if (instance == null) {
			BaseApplication.instance.onReady();
		}
		return instance;
	}

	/**
	 * Requests the snsapi_userinfo scope with a state of "homed" plus the current time in
	 * milliseconds, so a time of 1234 ms gives "homed1234". Needs init to have run, since api is
	 * null before it.
	 */
	public void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = appendTimestamp("homed");
		api.sendReq(req);
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		api.handleIntent(intent, handler);
	}

	public void shareToWx(boolean isShareToTimeline, ShareContent shareContent) {
		Log.i("WXConstants", "sharedToWX");
		// Without a strategy, the call logs and returns without sharing anything.
		if (strategy != null) {
			Log.i("WXConstants", "mWXConstantsStategy.sharedToWX");
			strategy.shareToWx(isShareToTimeline, shareContent);
		} else {
			Log.i("WXConstants", "sharedToWX mWXConstantsStategy is null");
		}
	}

	private String appendTimestamp(String value) {
		// A null value gives just the digits of the time, such as "1234"; otherwise the digits are
		// appended to the value.
		return value == null ? String.valueOf(System.currentTimeMillis()) : value
				+ String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 保存token到本地
	 */
	public static void saveToken(Context context, String access_token, long expires_in, String refresh_token,
			String openid, String unionid) {
		if (context == null) {
			return;
		}
		Log.i("WXConstants", "expires_in:" + expires_in + ",openid=" + openid);
		SharedPreferences sp = context.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		// Only non-empty strings and a positive expires_in are written, so a partial update keeps
		// the values stored earlier. For example, a call with only a new access token leaves the
		// stored openid as it was.
		if (!TextUtils.isEmpty(openid)) {
			editor.putString("wx_open_id", openid);
		}
		if (!TextUtils.isEmpty(access_token)) {
			editor.putString("wx_access_token", access_token);
		}
		if (!TextUtils.isEmpty(refresh_token)) {
			editor.putString("wx_refresh_token", refresh_token);
		}
		if (expires_in > 0) {
			editor.putLong("wx_expires_in", expires_in);
		}
		if (!TextUtils.isEmpty(unionid)) {
			editor.putString("wx_union_id", unionid);
		}
		editor.commit();
	}
}
