// Stand-in for Tencent TBS (the X5 WebView, com.tencent.smtt), which is not served: the X5 web view.
// It holds a platform android.webkit.WebView and hands each call on to it; the platform view's
// callbacks and scrolling come back as this library's WebViewClient, WebChromeClient and
// onScrollChanged.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

/**
 * In this stub the page is always drawn by a platform android.webkit.WebView, whereas TBS itself
 * runs its X5 core when that core is loaded and falls back to the system WebView only otherwise.
 */
public class WebView extends FrameLayout {
    private final android.webkit.WebView view;
    private final WebSettings settings;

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
        settings = new WebSettings(view.getSettings());
    }

    /** The view that shows the page. */
    public View getView() {
        return view;
    }

    public WebSettings getSettings() {
        return settings;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (view != null) {
            view.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (view != null) {
            view.setHorizontalScrollBarEnabled(enabled);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        view.removeJavascriptInterface(name);
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        view.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public boolean canGoBack() {
        return view.canGoBack();
    }

    public void goBack() {
        view.goBack();
    }

    public void setWebViewClient(final WebViewClient client) {
        // Only these four page callbacks are passed on to the client in this stub, while TBS also
        // passes others, such as load errors.
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler handler,
                                           SslError error) {
                client.onReceivedSslError(WebView.this, new SslErrorHandler(handler),
                        new com.tencent.smtt.export.external.interfaces.SslError(error));
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        // Likewise only progress, title and the geolocation prompt reach the chrome client here.
        view.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback(callback));
            }
        });
    }
}
