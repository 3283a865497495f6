// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: the factory of the share
// API. A share and sign-in service, so a plain stand-in: the Weibo app is never installed, so
// nothing is sent; a share result that an intent carries (its error code extra) is handed to the
// handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    /** The extra under which a share result's error code comes back (0 sent, 1 cancelled, 2 failed). */
    public static final String RESPONSE_ERROR_CODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || response == null || !intent.hasExtra(RESPONSE_ERROR_CODE)) {
                    return false;
                }
                BaseResponse result = new BaseResponse();
                result.errCode = intent.getIntExtra(RESPONSE_ERROR_CODE, 2);
                response.onResponse(result);
                return true;
            }
        };
    }
}
