/*
 * Shows a web page that starts at a fixed address under AppConfig.webBaseUrl, with a themed
 * progress bar, a loading and refresh layout, and calls to the owning activity's TitleBarListener
 * to show or hide its title bar. onCreateView sets currentUrl and fontPath before initViews runs,
 * because initViews installs the WebView clients and then loads currentUrl, and the request hook
 * reads fontPath. The JavaScript bridge "IpanelJsInterface" is added or removed on each
 * navigation, depending on whether IpanelJsObject.isHomeHost accepts the new URL against homeUrl.
 * Requests for "icons.ttf" are answered from a local font file; its stream is kept in fontStream
 * and closed in onDestroy.
 */
package com.melsadex.join.homed.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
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

import java.io.IOException;
import java.io.InputStream;

public class HomedLiveFragment extends BaseFragment {
	public final String tag = HomedLiveFragment.class.getSimpleName();
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set to homeUrl in onCreateView and loaded by initViews only when non-empty; after that load
	 * it holds whatever webView.getUrl() returns.
	 */
	String currentUrl = "";
	boolean initialLoad = true;
	private MainActivity.TitleBarListener navigationListener;
	/**
	 * Compared with exact string equality in several callbacks: a matching URL shows the title bar
	 * and, once loaded, clears the back history.
	 */
	private String homeUrl = AppConfig.webBaseUrl + "app/mobile/citycircle/wisdomCircle/wisdomCircle.html";
	String fontPath = "";
	private PageStateLayout pageStateLayout;

	public void setNavigationListener(MainActivity.TitleBarListener naviListener) {
		this.navigationListener = naviListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		View v = inflater.inflate(R.layout.fragment_wisdom, container, false);
		currentUrl = homeUrl;
		// The local icon font lives in the app's files directory under icons/homed_icon.ttf; this
		// must be set before initViews so the request hook has a path.
		fontPath = getActivity().getFilesDir() + "/icons/homed_icon.ttf";
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		pageStateLayout = (PageStateLayout) v.findViewById(R.id.page_state);
		// Refresh hides the state layout and reloads the current page; onPageStarted then shows
		// the loading view again.
		pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
				pageStateLayout.hide();
				webView.reload();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		webView = (WebView) v.findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// Every load goes to the network and never uses the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		int sysVersion = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity d = WebSettings.ZoomDensity.MEDIUM;

		System.out.println(sysVersion + "-" + webView.getSettings().getDefaultZoom() + "-" + webView.getScale());

		ClipDrawable d2 = (ClipDrawable) ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1);

		// A horizontal ClipDrawable anchored left reveals the theme colour in proportion to the
		// progress level, so the bar fills from left to right.
		ClipDrawable mProgressDrawable = new ClipDrawable(
				new ColorDrawable(getResources().getColor(AppConfig.themeColorRes)), Gravity.LEFT, ClipDrawable.HORIZONTAL);

		progressBar.setProgressDrawable(mProgressDrawable);

		// The bridge is present for the first load; updateJsInterface removes it later when a
		// page's host is not accepted.
		webView.addJavascriptInterface(new IpanelJsObject(getActivity()), "IpanelJsInterface");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(tag, "shouldOverrideUrlLoading url:" + url);
				// The bridge is updated before loadUrl so the new page gets exactly the interface
				// its host allows.
				updateJsInterface(url);
				view.loadUrl(url);
				// The title bar appears only for the exact home URL and is hidden for every other
				// page.
				if (url.equals(homeUrl)) {
					if (navigationListener != null)
						navigationListener.showTitleBar();
				} else {
					if (navigationListener != null)
						navigationListener.hideTitleBar();
				}
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				Log.d(tag, "shouldInterceptRequest----");
				// Interception works only from Honeycomb on; older versions always use the default
				// loading.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Log.d(tag, "shouldInterceptRequest url:" + url);
					// serve the icon font from the local copy
					if (url.contains("icons.ttf")) {
						WebResourceResponse res = null;
						// The stream is stored in the field so onDestroy can close it; each
						// matching request replaces the stored reference.
						fontStream = FileUtils.openInputStream(fontPath);
						if (fontStream != null) {
							try {
								res = new WebResourceResponse("application/x-font-truetype", "UTF-8", fontStream);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// When the local file cannot be opened, default handling loads the
							// font from the network instead.
							res = super.shouldInterceptRequest(view, url);
						}
						Log.d(tag, "shouldInterceptRequest come in");
						return res;
					}
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				updateJsInterface(url);
				Log.d(tag, "onPageStarted url:" + url);
				// The loading view is shown at every page start and dismissed in onPageFinished.
				pageStateLayout.showLoadingView();

			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Log.d(tag, "onLoadResource url:" + url);
			}

			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				Log.d(tag, "doUpdateVisitedHistory url:" + url);
				// The title bar is hidden only when there is history to go back to, the URL is not
				// home and the fragment is visible; in every other case it is shown.
				if (webView.canGoBack() && !url.equals(homeUrl) && isVisible()) {
					if (navigationListener != null)
						navigationListener.hideTitleBar();
				} else {
					if (navigationListener != null)
						navigationListener.showTitleBar();
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d(tag, "onReceivedSslError:" + error.getUrl());
				// the default handling cancels the load
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(tag, "onPageFinished url:" + url);
				super.onPageFinished(view, url);
				pageStateLayout.loadingComplete();
				if (url.equals(homeUrl)) {
					// Clearing history on home makes home the root page, so canGoBack is false
					// there and the back key falls through to the activity.
					webView.clearHistory();
				}
			}
		});

		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs 0 to 100: at 100 the bar is hidden, otherwise it is shown with the
				// current percentage, for example 40 fills two fifths.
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
				// Geolocation is granted only to origins that isHomeHost accepts; false means the
				// choice is not remembered.
				callback.invoke(origin, IpanelJsObject.isHomeHost(homeUrl, origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a back key-down with history is consumed, by going back one page; every
				// other key or action returns false so the activity's own back handling runs.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
					return false;
				}
				return false;
			}
		});

		if (!TextUtils.isEmpty(currentUrl)) {
			webView.loadUrl(currentUrl);
			currentUrl = webView.getUrl();
		}
	}

	private void updateJsInterface(String url) {
		// Pages on an accepted host get a fresh bridge bound to the activity; any other page loses
		// the bridge.
		if (IpanelJsObject.isHomeHost(homeUrl, url)) {
			webView.addJavascriptInterface(new IpanelJsObject(getActivity()), "IpanelJsInterface");
		} else {
			webView.removeJavascriptInterface("IpanelJsInterface");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	InputStream fontStream;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the last served font stream and drops the reference so it is not closed twice.
		if (fontStream != null) {
			try {
				fontStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fontStream = null;
		}
	}
}
