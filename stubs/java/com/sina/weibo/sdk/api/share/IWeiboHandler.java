// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: the handler a share result is handed to.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
