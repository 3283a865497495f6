/*
 * Shows whether a newer app version exists and lets the user download it. onResume reads the
 * boolean extra update: true shows the update page directly, false runs checkUpdate. checkUpdate
 * disables the button and waits for UpdateHelper's callback, which sets hasNewVersion and
 * newVersionName before refreshUi switches between the WebView page and the installed-version
 * view. The same button either starts the download or, without a known new version name, checks
 * again.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.log.Logger;
import com.vector.update_app.custom.ApkDownloadCallback;
import com.vector.update_app.custom.UpdateCheckCallback;
import com.vector.update_app.custom.UpdateHelper;

import java.io.File;

public class UpdateActivity extends BaseToolBarActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private Button updateButton;
    private TextView versionText;
    private View loadingView;
    private View resultView;

    /**
     * Shared by the check callbacks, refreshUi, onResume and the button; set true either from the
     * launching intent or when onUpdateChecked is called.
     */
    private boolean hasNewVersion;
    /**
     * Set only in onUpdateChecked; it stays null when the screen opens with update true, so the
     * button then rechecks instead of downloading.
     */
    private String newVersionName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("检查更新");
        progressBar = findViewById(R.id.update_progress);
        // Hidden until the WebView reports loading progress.
        progressBar.setVisibility(View.GONE);
        initWebView();
        updateButton = findViewById(R.id.update_button);
        versionText = findViewById(R.id.updateversion);
        updateButton.setText("更新");
        updateButton.setEnabled(true);
        loadingView = findViewById(R.id.view_loading);
        resultView = findViewById(R.id.view_result);
    }

    @Override
    protected void initListener() {
        super.initListener();
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a known, non-empty new version name is passed to downloadApk. In every other case
                // the button reruns checkUpdate.
                if (hasNewVersion && !TextUtils.isEmpty(newVersionName)) {
                    UpdateHelper.downloadApk(UpdateActivity.this, newVersionName, new ApkDownloadCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(String s) {

                        }

                        @Override
                        public boolean onFinish(File file) {
                            return false;
                        }
                    });
                } else {
                    checkUpdate();
                }
            }
        });
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE, together with clearCache in refreshUi, makes the WebView fetch the update
        // page from the network instead of its cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the load is complete and the bar hides; any lower value shows the bar
                // with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    //检查更新[没有更新提示]
    private void checkUpdate() {
        // The button stays disabled during the check; both callbacks end in refreshUi, which
        // enables it again.
        updateButton.setText("正在检查更新");
        updateButton.setEnabled(false);
        UpdateHelper.checkUpdateOnly(this, new UpdateCheckCallback() {
            @Override
            public void onUpdateChecked(String s, String s1, boolean b) {
                Logger.debug("onlyCheckUpdate hasNewApp " + "versionName" + ":" + s);
                // The second string is what the download button passes on; the first is only
                // logged and the boolean is not read. Reaching this callback always counts as a
                // new version.
                newVersionName = s1;
                hasNewVersion = true;
                refreshUi();
            }

            @Override
            public void onCheckFailed() {
                hasNewVersion = false;
                refreshUi();
            }
        });
    }

    /**
     * With a new version, this loads AppConfig.updatePageUrl with the WebView cache cleared and
     * hides both status views. Otherwise it shows the installed versionName and hides the WebView.
     */
    private void refreshUi() {
        Logger.debug("loadData,hasNewVersion:" + hasNewVersion);
        if (hasNewVersion) {
            webView.clearCache(true);
            webView.loadUrl(AppConfig.updatePageUrl);
            loadingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setText("更新");
            updateButton.setEnabled(true);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            resultView.setVisibility(View.VISIBLE);
            PackageInfo pi;
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pi.versionName;
                versionText.setText("v" + version);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            webView.setVisibility(View.INVISIBLE);
            updateButton.setText("检查更新");
            updateButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen without the extra repeats the check.
        hasNewVersion = getIntent().getBooleanExtra("update", false);
        if (hasNewVersion) {
            refreshUi();
        } else {
            checkUpdate();
        }
    }
}
