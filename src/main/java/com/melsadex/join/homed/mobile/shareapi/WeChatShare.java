/*
 * Shares ShareContent to WeChat as a web page message through the inherited api. shareToWx
 * forwards content fields to shareWebpage. shareWebpage picks the link by type, shrinks any
 * thumbnail with compressThumb and picks the target scene from the boolean.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WxShareStrategy;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatShare extends WxShareStrategy {

	private static final String TAG = "c";

	@Override
	public void shareToWx(boolean scene, ShareContent content) {
		Log.i(TAG, "sharedToWX");
		// In this call, videoId goes into the appId parameter and title into appName.
		shareWebpage(content.description, scene, content.thumb, content.videoId, content.title, content.appVersion, content.type, content.roomId);
	}

	private void shareWebpage(String desc, boolean scene, Bitmap thumb, String appId, String appName, String appVersion, int type, String roomid) {
		// 初始化一个WXWebpageObject对象，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		if (scene) {
			msg.title = appName;
		} else {
			msg.title = appName;
		}
		msg.description = desc;
		if(type == 0) {
			// For type 0 the description replaces the title, and the link is the download page.
			msg.title = desc;
			webpage.webpageUrl = AppConfig.downloadBaseUrl;
			if(thumb != null)
				msg.setThumbImage(compressThumb(thumb));
		} else if (type == 22) {
			if(thumb != null)
				msg.setThumbImage(compressThumb(thumb));
			// Type 22 puts appId, or roomid when appId is empty, into the roomid parameter, with
			// sharetime in milliseconds.
			webpage.webpageUrl = AppConfig.shareUrl + "?roomid=" + (TextUtils.isEmpty(appId) ? roomid : appId) + "&userid=" + AppConfig.userId + "&type=" + type + "&sharetime=" + System.currentTimeMillis();
		} else {
			if(thumb != null)
				msg.setThumbImage(compressThumb(thumb));
			webpage.webpageUrl = AppConfig.shareUrl + "?videoid=" + appId + "&userid=" + AppConfig.userId + "&type=" + type + "&sharetime=" + System.currentTimeMillis();
		}
		msg.mediaObject = webpage;
		Log.d(TAG, "webpage.webpageUrl:" + webpage.webpageUrl);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("homed");
		req.message = msg;
		// true sends to the timeline, false to a chat session.
		req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The boolean from sendReq is only logged; no result handling happens here.
		boolean isSuccess = api.sendReq(req);
		Log.i(TAG, "wechat share success:" + isSuccess);
	}

	private Bitmap compressThumb(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 85;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		int baosLength = baos.toByteArray().length;
		// Scaling each side by the square root of 32 KB over the encoded size scales the pixel
		// area by that ratio. A 131072-byte encoding gives 0.5 per side, and one already under 32
		// KB keeps scale 1.
		float scale = (float) Math.min(1.0, Math.sqrt(32 * 1024.0 / (float) baosLength));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap bitmap0 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		baos.reset();
		bitmap0.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length > 32 * 1024) {
			System.out.println(baos.toByteArray().length);
			// setScale replaces the previous scale, so each pass shrinks the last bitmap to 0.9
			// per side, 81 percent of its area. It re-encodes at quality 85 until the result fits
			// 32 KB.
			matrix.setScale(0.9f, 0.9f);
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap0, 0, 0, bitmap0.getWidth(), bitmap0.getHeight(), matrix, true);
			baos.reset();
			bitmap1.compress(Bitmap.CompressFormat.JPEG, options, baos);
			bitmap0 = bitmap1;
		}
		return bitmap0;
	}
}
