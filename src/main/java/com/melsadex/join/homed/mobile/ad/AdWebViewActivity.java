/*
 * Shows a web page or a single image in an embedded web view under a title bar. start() packs the
 * URL, title and two display flags into intent extras, and loadIntentData reads them back into
 * fields. initView uses those fields for the title bar, configures the web view and its two
 * clients, and ends with loadContent, so it depends on loadIntentData having run first. During
 * loading, the JavaScript bridge is kept only on URLs that IpanelJsObject.isHomeHost accepts
 * against adUrl, links without an "http" prefix go through a confirm dialog to another app, and
 * page location requests are answered from runtime permissions.
 */
package com.melsadex.join.homed.mobile.ad;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.util.UrlUtil;
import com.melsadex.join.homed.js.IpanelJsObject;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseActivity;
import com.melsadex.join.homed.mobile.log.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.X5WebView;
import com.melsadex.join.homed.widget.DialogCallback;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Arrays;
import java.util.List;

public class AdWebViewActivity extends AbsBaseActivity {
	private X5WebView webView;
	private String adUrl = null;
	private String currentUrl = "";
	private ProgressBar progressBar;
	private String title;
	private boolean showHtmlTitle = true;
	private TextView titleView;
	private boolean showClose = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}
	/**
	 * Extras are read back by loadIntentData under the same keys. "home" is not set here, so
	 * screens opened this way take its default of true in the back handling.
	 */
	public static void start(Context context, String url, String pageTitle, boolean showClose, boolean showHtmlTitle){
		Intent intent = new Intent(context, AdWebViewActivity.class);
		intent.putExtra("ad_url", url);
		intent.putExtra("title", pageTitle);
		intent.putExtra("showClose", showClose);
		intent.putExtra("showHtmlTitle", showHtmlTitle);
		// An Application context has no task of its own, so Android requires
		// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
		if(context instanceof Application) {
            Logger.debug("is Application");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		context.startActivity(intent);
	}
	@Override
	protected void loadIntentData() {
		super.loadIntentData();
		adUrl = getIntent().getStringExtra("ad_url");
		title = getIntent().getStringExtra("title");
		// When the extras are missing, there is no close button and page titles replace the title
		// text.
		showClose = getIntent().getBooleanExtra("showClose", false);
		showHtmlTitle = getIntent().getBooleanExtra("showHtmlTitle", true);
		Logger.debug(String.format("adUrl:%s;pageTitle:%s;showClose:%s;showHtmlTitle:%s", adUrl, title, showClose, showHtmlTitle));
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		titleView = (TextView) findViewById(R.id.title_text);
		// An empty title leaves the layout's text, which onReceivedTitle may still replace when
		// showHtmlTitle is true.
		if(!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		TextView back = (TextView) findViewById(R.id.title_back);
        ViewStyler.applyIconFont(back);
		back.setOnClickListener(backClickListener);
		if(showClose) {
			findViewById(R.id.title_close).setVisibility(View.VISIBLE);
			findViewById(R.id.title_backtxt).setVisibility(View.VISIBLE);
			// The close button finishes at once, skipping the web history that the back controls
			// walk.
			findViewById(R.id.title_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.title_backtxt).setOnClickListener(backClickListener);
		}
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		// Stays hidden until onProgressChanged reports a value below 100.
		progressBar.setVisibility(View.GONE);

		webView = (X5WebView)findViewById(R.id.webview);
		webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);

	    //去掉缓存
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

	    if (Build.VERSION.SDK_INT < 17) {//4.2以下版本移除存在漏洞的js接口
	    	webView.removeJavascriptInterface("searchBoxJavaBridge_");
	    }
	    webView.getSettings().setGeolocationEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    //javascript交互
	    webView.addJavascriptInterface(new IpanelJsObject(this), "IpanelJsInterface");
	    webView.setWebViewClient(new WebViewClient(){
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		if(TextUtils.isEmpty(url)) {
	    			return true;
	    		}
	    		// Any URL beginning with "http" (which covers "https") loads in this view.
	    		// Anything else, such as "tel:123", is handed to handleCustomScheme, and the view
	    		// stays on the current page.
	    		if (!url.startsWith("http") && !url.startsWith("https")){
					Logger.debug("处理自定义scheme-->" + url);
					handleCustomScheme(url);
					return true;
				}
	    		// The bridge is set for the target before loading it. onPageStarted repeats this
	    		// for loads that do not pass through here, such as history navigation.
	    		updateJsInterface(url);
	    		view.loadUrl(url);
	    		return true;
	    	}
	    	@Override
	    	public void onPageFinished(WebView view, String url) {
	    		Logger.debug("----------url finish:"+url);
	    		if(url.contains("#backHomed")) {
	    			finish();
	    		}
	    		super.onPageFinished(view, url);
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    		currentUrl = url;
	    		updateJsInterface(url);
	    		Logger.debug("----------url start:"+url);
	    		super.onPageStarted(view, url, favicon);
	    	}
	    	
	    	@Override
	    	public void onReceivedSslError(WebView view, SslErrorHandler handler,
	    			SslError error) {
	    		// Any certificate error cancels the load, so such pages never show.
	    		handler.cancel();
	    	}
	    });
	    webView.setWebChromeClient(new WebChromeClient(){

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// A value of 100 means the page is done and hides the bar; any lower value
					// shows the bar with that progress.
					if (newProgress == 100) 
					{
						progressBar.setVisibility(View.GONE);
					}
					else 
					{
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
				
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissionsCallback callback) {
			    	// The callback may be answered now, or later from onRequestPermissionsResult.
			    	requestLocationPermission(origin,callback);
			    }
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The page title replaces the caller's title only when showHtmlTitle is set
					// and the page title is not empty.
					if(showHtmlTitle && titleView!=null && !TextUtils.isEmpty(title)) {
						titleView.setText(title);
					}
				}
	    });
	    // Runs last so the first load already has the settings, bridge and both clients in place.
	    loadContent();
	}
	/**
	 * Hold the one outstanding location prompt. A second prompt before the permission result
	 * overwrites both fields, so only the latest origin gets the answer.
	 */
	private String pendingOrigin;
	private GeolocationPermissionsCallback geoCallback;

	/**
	 * Adds a fresh bridge object when IpanelJsObject.isHomeHost accepts url against adUrl.
	 * Otherwise it removes the bridge so the page has no access to it.
	 */
	private void updateJsInterface(String url) {
		if (IpanelJsObject.isHomeHost(adUrl, url)) {
			webView.addJavascriptInterface(new IpanelJsObject(this), "IpanelJsInterface");
		} else {
			webView.removeJavascriptInterface("IpanelJsInterface");
		}
	}

	 //判断权限集合
    private boolean hasPermissions(Context context, List<String> permissions) {
        // Below Android 6.0 permissions are granted at install time, so the check passes without
        // looking at the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Each permission must be granted, and where it maps to an app op, that op must also
        // report MODE_ALLOWED. The first failure returns false, and an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED){
                return false;
            }
            String pop = AppOpsManagerCompat.permissionToOp(permission);
            if(TextUtils.isEmpty(pop)){
            }else{
                int result = AppOpsManagerCompat.noteProxyOp(context, pop, context.getPackageName());
                if((result != AppOpsManagerCompat.MODE_ALLOWED)){
                    return false;
                }
            }
        }
        return true;
    }
    private void requestLocationPermission(String origin,GeolocationPermissionsCallback callback) {
    	 // Stored before checking so the asynchronous permission result can still answer this
    	 // prompt.
    	 pendingOrigin = origin;
 		geoCallback = callback;
         String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION,
        		 Manifest.permission.ACCESS_COARSE_LOCATION };
         
 		if(hasPermissions(AdWebViewActivity.this, Arrays.asList(perms))){
 			Logger.debug("has LocationPermission ");
 			// Arguments are origin, allow and retain: with permissions granted, the page is
 			// allowed and the decision is kept.
 			callback.invoke(origin, true, true);
 		}else {
 			Logger.debug("has not LocationPermission,to requestPermissions ");
 			String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
			// Only reached on Android 6.0 or later, since hasPermissions returns true below that.
			// Code 100 is matched in onRequestPermissionsResult.
			requestPermissions(permissions, 100);
 		}
    }
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			boolean success = true;
			// Any denied entry fails the request; an empty grantResults array leaves success true.
			for(int flag:grantResults) {
				if(flag==PackageManager.PERMISSION_DENIED) {
					success = false;
					break;
				}
			}
			Logger.debug("requestLocationPermission success:"+success);
			// Without a stored callback there is no prompt to answer.
			if(geoCallback==null) {
				return;
			}
			if(success) {
				geoCallback.invoke(pendingOrigin, true, true);
			}else {
				// Denial is not retained, so the page can prompt again later.
				geoCallback.invoke(pendingOrigin, false, false);
			}
		}
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back first goes back in the web history. When there is no history and the "home"
	        // extra is false, MainActivity is started as the root of a cleared task and this
	        // screen finishes; the key then still reaches the base handler.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
	        	if(!getIntent().getBooleanExtra("home", true)) {
	        		Intent intent = new Intent(this, MainActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            		startActivity(intent);
            		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            		finish();
	        	}
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	 
	    private void loadContent(){
	        // With no URL there is nothing to show, so the screen is left at once.
	        if(TextUtils.isEmpty(adUrl)){
	        	onBackPressed();
	        	return;
            }
           
            // 图片地址直接以img标签显示
            if(UrlUtil.isImageUrl(adUrl)){
            	loadAdImage(webView, adUrl);
            }else{
                webView.loadUrl(adUrl);
            }

	    }
    private void loadAdImage(WebView webView, String src){
        String imgLoadData = "<html><head><style>body{margin:0px;padding:0px;} img{ " +
                "width:100%;height:auto;border:none;};</style></head><body><img src=\""+
                src+
                "\"/></body></html>";
        webView.loadDataWithBaseURL(null, imgLoadData,"text/html", "utf-8", null);
    }
	
	/**
	 * Shared by the back icon and, when shown, the back text. It follows the same order as the
	 * back key, but when history is empty and "home" is true it falls back to onBackPressed.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
                webView.goBack();
            }else {
            	if(!getIntent().getBooleanExtra("home", true)) {
            		Intent intent = new Intent(AdWebViewActivity.this, MainActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            		startActivity(intent);
            		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            		finish();
            	}else {
					AdWebViewActivity.this.onBackPressed();
				}
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_ad_web_view;
	}

	/**
	 * Resolves the URL as an ACTION_VIEW intent. If no activity can handle it, the link is
	 * dropped; otherwise a non-cancelable dialog naming the target app asks before launching.
	 */
	private void handleCustomScheme(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PackageManager packageManager = getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                Logger.debug("packageName:" + packageName);
                final MessageDialog dialog = MessageDialog.newInstance(100);
                dialog.show(getSupportFragmentManager(), "confirmUnbind");
                dialog.setCancelable(false);
                // Commits the dialog's fragment transaction now, so the dialog is attached before
                // its texts and visibilities are set.
                getSupportFragmentManager().executePendingTransactions();
                dialog.setTexts(String.format("是否允许打开%s？", getAppLabel(packageName)), "取消", "", "确定");
                dialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                dialog.setListener(new DialogCallback() {
                    @Override
                    public void onButtonClick(int type) {
                        // Only button type 104 launches the app. This runs outside the surrounding
                        // try, which catches only failures while building and showing the dialog.
                        if (type == 104) {
                            startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the app's display label, or an empty string when the package is not installed.
     */
    private String getAppLabel(String pkName) {
        PackageManager packageManager = getPackageManager();
        String label = "";
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {

        }
        return label;
    }
}
