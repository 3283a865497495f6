// Stand-in for the Sina Weibo SDK (3.x share API), which is not served: shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
