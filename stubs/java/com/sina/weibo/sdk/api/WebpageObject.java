// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
