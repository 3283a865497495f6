// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: a share result (errCode 0 sent, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
