/*
 * Keeps a process-wide QQ sharing setup in static fields. init builds the singleton, creates the
 * Tencent API object with AppConfig.qqAppId and hands it, with the context, to a QqShareStrategy.
 * The instance share methods forward to that strategy, and until init runs they have no strategy
 * and only log.
 */
package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;

public class QqShareManager {
	private static Context appContext = null;
	public static QqShareManager instance = null;
	public static QqShareStrategy strategy = null;
	private static com.tencent.tauth.Tencent tencentApi = null;

	/**
	 * The strategy receives the same context and the object from Tencent.createInstance before it
	 * is stored in strategy. The context is kept in a static field for the life of the process.
	 */
	public static void init(Context context, QqShareStrategy qqshareStrategy) {
		// Only the first call has any effect; later calls are ignored, even when they pass another
		// strategy.
		if (instance == null) {
			appContext = context;
			instance = new QqShareManager();
			tencentApi = com.tencent.tauth.Tencent.createInstance(AppConfig.qqAppId, context);
			strategy = qqshareStrategy;
			qqshareStrategy.setContext(context);
			qqshareStrategy.setTencentApi(tencentApi);
		}
	}

	public static QqShareManager getInstance(Context context) {
		if (instance == null) {
			// When init has not run, this asks the application to do its start-up work and then
			// returns instance as it stands, which stays null unless that work called init.
			BaseApplication.instance.onReady();
		}
		return instance;
	}

	public void shareToQQ(Activity activity, ShareContent share) {
		Log.i("QQConstants", "shareToQQ");
		// With no strategy, the call only logs and nothing is shared.
		if (strategy != null) {
			strategy.shareToQQ(activity, share);
		}
	}

	public void shareToQzone(Activity activity, ShareContent share) {
		Log.i("QQConstants", "shareToQzone");
		if (strategy != null) {
			strategy.shareToQzone(activity, share);
		}
	}

	@Deprecated
	public void shareToWeibo(Activity activity, ShareContent content) {
		Log.i("QQConstants", "sharedToWeibo");
		if (strategy != null) {
			strategy.shareToWeibo(activity, content);
		}
	}

	public static void saveToken(Context context, String access_token, long expires_in, String refresh_token,
			String openid, String unionid) {
		if (context == null) {
			return;
		}
		// Every call writes the openid, access token, refresh token and expiry to the
		// com_qq_sdk_android preferences, whatever their values. commit writes synchronously, and
		// its boolean result is ignored.
		SharedPreferences sp = context.getSharedPreferences("com_qq_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("qq_open_id", openid);
		editor.putString("qq_access_token", access_token);
		editor.putString("qq_refresh_token", refresh_token);
		editor.putLong("qq_expires_in", expires_in);
		editor.commit();
	}
}
