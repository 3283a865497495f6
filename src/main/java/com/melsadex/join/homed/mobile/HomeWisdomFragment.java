/*
 * Hosts a WebView that opens AppConfig.wisdomCircleUrl as its root page and keeps the host title
 * bar in step with navigation inside it. initViews configures the WebView, swaps the progress
 * drawable for a theme-coloured bar, and installs both clients. updateJsInterface adds the
 * IpanelJsInterface bridge for URLs that IpanelJsObject.isHomeHost accepts against the root, and
 * removes it for all others. The title bar is shown at the root or when there is no history, and
 * hidden on deeper pages. Requests for the icon font are answered from a local file when it opens;
 * that stream is closed in onDestroy.
 */
package com.melsadex.join.homed.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.mobile.log.FileUtils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.GifView;

import java.io.IOException;
import java.io.InputStream;

public class HomeWisdomFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    public final String TAG = HomeWisdomFragment.class.getSimpleName();
    /**
     * Set to the root URL in onCreateView, then overwritten with whatever webView.getUrl reports
     * right after the first load call.
     */
    String currentUrl = "";
    private String wisdomUrl = AppConfig.wisdomCircleUrl;
    /**
     * Compared by exact string equality to decide title bar visibility and history clearing, and
     * passed to isHomeHost as the reference host.
     */
    private String rootUrl = "";
    String fontPath = "";
    private PageStateLayout pageStateLayout;
    private MainActivity.TitleBarListener navigationListener;
    /**
     * Holds the most recently opened icon font stream; each intercepted font request replaces the
     * reference, and onDestroy closes the last one.
     */
    InputStream fontInputStream;
    GifView loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_wisdom, container, false);
        currentUrl = AppConfig.wisdomCircleUrl;
        rootUrl = AppConfig.wisdomCircleUrl;
        // Built from the app's private files directory plus "/icons/homed_icon.ttf", and read on
        // each icons.ttf request.
        fontPath = getActivity().getFilesDir() + "/icons/" + "homed_icon.ttf";
        initViews(view);
        loadingView = (GifView) view.findViewById(R.id.loadingview);
        return view;
    }

    private void initViews(View view) {
        pageStateLayout = (PageStateLayout) view.findViewById(R.id.page_state);
        // A retry hides the state page and reloads whatever page the WebView is currently on.
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                pageStateLayout.hide();
                webView.reload();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        int dpi = this.getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        System.out.println(dpi + "-" + webView.getSettings().getDefaultZoom() + "-" + webView.getScale());
        ClipDrawable circleDrawable = (ClipDrawable)((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1);
        // A flat theme colour is wrapped in a ClipDrawable clipped from the left, so setProgress
        // shows a width in proportion to the progress, for example half the bar at 50.
        Drawable d = new ColorDrawable(getResources().getColor(AppConfig.themeColorRes));
        ClipDrawable drawable = new ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);
        // The bridge is added before the first load; updateJsInterface then adds or removes it as
        // navigation reaches each URL.
        webView.addJavascriptInterface(new IpanelJsObject(getActivity()), "IpanelJsInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:" + url);

                updateJsInterface(url);
                view.loadUrl(url);
                if (url.equals(rootUrl)) {
                    if (navigationListener != null) {
                        navigationListener.showTitleBar();
                    }
                } else if (navigationListener != null) {
                    navigationListener.hideTitleBar();
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.d(TAG, "shouldInterceptRequest----");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Log.d(TAG, "shouldInterceptRequest url:" + url);
                    WebResourceResponse response;
                    if (url.contains("icons.ttf")) {
                        // serve the icon font from the local copy when present
                        fontInputStream = FileUtils.openInputStream(fontPath);
                        // When the local font cannot be opened, the request falls through to
                        // default loading; a failure while building the response returns null,
                        // which also lets the WebView fetch the font itself.
                        if (fontInputStream != null) {
                            try {
                                response = new WebResourceResponse("application/x-font-truetype", "UTF-8", fontInputStream);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                response = null;
                            }
                        } else {
                            response = super.shouldInterceptRequest(view, url);
                        }
                        Log.d(TAG, "shouldInterceptRequest come in");
                    } else {
                        response = super.shouldInterceptRequest(view, url);
                    }
                    return response;
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateJsInterface(url);
                Log.d(TAG, "onPageStarted url:" + url);
                pageStateLayout.showLoadingView();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, "onLoadResource url:" + url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Log.d(TAG, "doUpdateVisitedHistory url:" + url);
                if (webView.canGoBack() && !url.equals(rootUrl) && isVisible()) {
                    if (navigationListener != null) {
                        navigationListener.hideTitleBar();
                    }
                } else {
                    if (navigationListener != null) {
                        navigationListener.showTitleBar();
                    }
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError:" + error.getUrl());
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished url:" + url);
                super.onPageFinished(view, url);
                pageStateLayout.loadingComplete();
                if (url.equals(rootUrl)) {
                    webView.clearHistory();
                }
            }
        });
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of being filled, and any lower value makes it
                // visible again with the new progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to origins that isHomeHost accepts, and the decision
                // is never retained, so the prompt logic runs again on every request.
                callback.invoke(origin, IpanelJsObject.isHomeHost(rootUrl, origin), false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down with history to go back to is consumed; every other key,
                // and back at the start of history, returns false so the activity handles it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // An empty URL skips loading entirely, which leaves the WebView blank.
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
            currentUrl = webView.getUrl();
        }

    }

    /**
     * Uses the same host check as the geolocation prompt, so a page outside the home host gets
     * neither the bridge nor location.
     */
    private void updateJsInterface(String url) {
        if (IpanelJsObject.isHomeHost(rootUrl, url)) {
            webView.addJavascriptInterface(new IpanelJsObject(getActivity()), "IpanelJsInterface");
        } else {
            webView.removeJavascriptInterface("IpanelJsInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the last stream opened by shouldInterceptRequest is referenced here, so this closes
        // that one and clears the field.
        if (fontInputStream != null) {
            try {
                fontInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fontInputStream = null;
        }
    }
}
