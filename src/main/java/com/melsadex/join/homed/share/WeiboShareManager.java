/*
 * Sets up Weibo sharing once per process in static fields. init creates the share API with
 * AppConfig.weiboAppKey, registers the app with the Weibo client and passes the API and context to
 * a WeiboShareStrategy, which performs the actual share. Token helpers save and restore an
 * Oauth2AccessToken in the com_weibo_sdk_android preferences, and handleResponse passes an
 * incoming intent to the API so that a share result reaches the caller's handler.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboShareManager {

	public static WeiboShareManager instance = null;
	private static Context context = null;
	private static IWeiboShareAPI api = null;
	private static WeiboShareStrategy strategy = null;

	public static void init(Context context, WeiboShareStrategy weiboShareStrategy) {
		if (instance == null) {
			WeiboShareManager.context = context;
			instance = new WeiboShareManager();
			// isWeiboAppInstalled and getWeiboAppSupportAPI are only logged here; init goes on
			// whether or not the client is installed.
			api = WeiboShareSDK.createWeiboAPI(WeiboShareManager.context, AppConfig.weiboAppKey);
			Log.d("WBConstants", "isInstalledWeibo=" + api.isWeiboAppInstalled() + ",supportApiLevel="
					+ api.getWeiboAppSupportAPI());
			api.registerApp();// 将应用注册到微博客户端
			strategy = weiboShareStrategy;
			weiboShareStrategy.setContext(context);
			weiboShareStrategy.setApi(api);
			Log.d("WBConstants", "init");
		}
	}

	public static WeiboShareManager getInstance(Context context) {
		if (instance == null) {
			// Follows the same lazy path as QqShareManager: it returns whatever instance holds
			// after asking the application to finish start-up.
			BaseApplication.instance.onReady();
		}
		return instance;
	}

	public void shareToWeibo(Activity activity, ShareContent content) {
		Log.i("WBConstants", "sharedToWeiboAllInOne");
		if (strategy != null) {
			strategy.shareToWeibo(activity, content);
		}
	}

	public static void saveToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		// Each call writes all four values, so a new token replaces the stored one.
		SharedPreferences sp = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("wb_uid", token.getUid());
		editor.putString("wb_access_token", token.getToken());
		editor.putString("wb_refresh_token", token.getRefreshToken());
		editor.putLong("wb_expires_in", token.getExpiresTime());
		editor.commit();

	}

	public static Oauth2AccessToken loadToken(Context context) {
		if (context == null) {
			return null;
		}
		// Keys that are absent fall back to empty strings and an expiry of 0, so this returns a
		// token object even when nothing was saved.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences sp = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		token.setUid(sp.getString("wb_uid", ""));
		token.setToken(sp.getString("wb_access_token", ""));
		token.setRefreshToken(sp.getString("wb_refresh_token", ""));
		token.setExpiresTime(sp.getLong("wb_expires_in", 0));
		return token;

	}

	/**
	 * Needs init to have run, since api is null until then.
	 */
	public void handleResponse(Intent intent, IWeiboHandler.Response response) {
		api.handleWeiboResponse(intent, response);// 当前应用唤起微博分享后，返回当前应用
	}
}
