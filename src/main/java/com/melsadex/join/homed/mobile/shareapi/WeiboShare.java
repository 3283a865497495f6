/*
 * Shares ShareContent to Weibo as one multi-message holding text, the content thumbnail and a web
 * page object. The web page link is chosen by type, and its thumbnail is the app icon, downsampled
 * while decoding. The request goes through the inherited api with an AuthInfo and any token stored
 * by WeiboShareManager. The auth listener saves a valid token that comes back.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WeiboShareManager;
import com.melsadex.join.homed.share.WeiboShareStrategy;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare extends WeiboShareStrategy {
	private static final String TAG = "b";

	@Override
	public void shareToWeibo(Activity activity, ShareContent content) {
		Log.i(TAG, "sharedToWeiboAllInOne");
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// A title T with an empty description gives 《T》. Otherwise the description follows, cut to
		// 40 characters when longer, and an ellipsis is always appended. So a 50-character
		// description yields 《T》 plus 40 characters and an ellipsis.
		textObject.text = (TextUtils.isEmpty(content.description) ? ("《" + content.title + "》") : ("《" + content.title + "》" + (content.description.length() > 40 ? content.description.substring(0, 40) : content.description) + "…"));
		weiboMessage.textObject = textObject;
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(content.thumb);
		weiboMessage.imageObject = imageObject;
		WebpageObject webpageObject = new WebpageObject();
		webpageObject.identify = Utility.generateGUID();
		webpageObject.title = "";
		webpageObject.description = "下载" + context.getString(R.string.app_name);
		//设置缩略图到网页对象里
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 10;   //width，hight设为原来的十分一
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app, opts);
        webpageObject.setThumbImage(bitmap);
		// The icon bitmap is recycled right after setThumbImage, so nothing after this line may
		// draw or read it.
		bitmap.recycle();
		// Type 0 links to the download page. Unlike the QQ path, type 22 sends videoId, or roomId
		// when videoId is empty, in the videoid parameter.
		if (content.type == 0)
			webpageObject.actionUrl = AppConfig.downloadBaseUrl;
		else if (content.type == 22)
			webpageObject.actionUrl = AppConfig.shareUrl + "?videoid=" + (TextUtils.isEmpty(content.videoId) ? content.roomId : content.videoId) + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
		else
			webpageObject.actionUrl = AppConfig.shareUrl + "?videoid=" + content.videoId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
		weiboMessage.mediaObject = webpageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// AuthInfo carries the app key, the redirect page and the requested permission scope, and
		// is given to the api alongside the token.
		AuthInfo authInfo = new AuthInfo(activity, AppConfig.weiboAppKey, "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog,invitation_write");
		Oauth2AccessToken accessToken = WeiboShareManager.loadToken(activity);
		// With no stored token the empty string is passed. The log below shows only whether a
		// token exists, never its value.
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		Log.i(TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "***") + "end");
		boolean isSuccess = api.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException exception) {
				Log.i(TAG, "onWeiboException," + exception.toString());
			}

			@Override
			public void onComplete(Bundle bundle) {
				Log.i(TAG, "onComplete");
				// 从 Bundle 中解析 Token
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				// Only a valid parsed token is saved; otherwise the code entry from the bundle is
				// logged. The toast appears in both cases.
				if (newToken.isSessionValid()) {
					WeiboShareManager.saveToken(context, newToken);
				} else {
					Log.d(TAG, bundle.getString("code"));
				}
				Toast.makeText(context, "onAuthorizeComplete", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Log.i(TAG, "onCancel");
			}
		});
		// The send result is only logged here.
		Log.d(TAG, "sendRequest isSuccess = " + isSuccess);
	}

}
