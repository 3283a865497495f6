/*
 * Shows the live-service agreement, a page bundled in the app's assets, in a WebView with pinch
 * zoom and built-in zoom controls, under a toolbar that carries the agreement's title.
 */
package com.melsadex.join.mobile.live;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melsadex.join.mobile.live.widget.NormalToolBar;

public class LiveServiceActivity extends BaseActivity {

    NormalToolBar toolBar;


    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_service);

        toolBar = (NormalToolBar) findViewById(R.id.toolbar);
        toolBar.setTitleText("直播服务协议");
        toolBar.setBackText(getResources().getString(R.string.back_text));

        webView = (WebView)findViewById(R.id.service_webview);

        // LOAD_DEFAULT lets the WebView use its cache by its usual rules; the page itself is read
        // from the asset file.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.loadUrl("file:///android_asset/bo_service.html");

    }
}
