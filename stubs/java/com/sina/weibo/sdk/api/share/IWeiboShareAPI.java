// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: the share API.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    int getWeiboAppSupportAPI();

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);

    /** false: the intent carries no Weibo response. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
