// Stand-in for Tencent's TBS/X5 browser SDK (com.tencent.smtt, not served by Maven Central): only the
// members the app calls, written from its callers. It hands everything on to android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame holding the platform WebView; the platform view's scrolling is reported as this view's
 * onScrollChanged.
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView view;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        view = new android.webkit.WebView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                WebView.this.onScrollChanged(l, t, oldl, oldt);
            }
        };
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
