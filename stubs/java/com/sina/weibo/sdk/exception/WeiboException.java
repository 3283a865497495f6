// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: a failed Weibo call.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
