/*
 * Drives the app update check. It configures an UpdateAppManager to POST to the stored update URL
 * and turns the JSON reply into an UpdateAppBean through parseUpdateInfo. Depending on the entry
 * point it then only reports the result, shows the update dialog, or downloads in the background
 * first. The update URL, channel and theme color are static state shared by all calls, so
 * setUpdateParams, and optionally setThemeColor, must run before a check. parseUpdateInfo picks
 * the store entry for the channel and compares version codes to decide whether an update exists
 * and whether it is forced. downloadApk downloads a given APK URL outside the check flow.
 */
package com.vector.update_app.custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

/**
 * 应用更新助手
 *
 */
public final class UpdateHelper {

    /**
     * Empty until setUpdateParams runs, so a check started before then uses an empty URL.
     */
    private static String updateUrl = "";
    /**
     * Used by parseUpdateInfo to pick the matching store entry; empty means the last entry is
     * used.
     */
    private static String channel = "";


    /**
     * Passed to the builder only by checkUpdateInternal; it stays -1 when setThemeColor was never
     * called.
     */
    private static int themeColor = -1;

    /**
     * 设置更新参数
     *
     * @param updateUrl 更新地址
     * @param channel 渠道
     */
    public static void setUpdateParams(String updateUrl, String channel) {
        UpdateHelper.updateUrl = updateUrl;
        UpdateHelper.channel = channel;
        // A null channel is stored as empty so parseUpdateInfo can call channel.equals without a
        // null check; a null updateUrl is stored as is.
        if (UpdateHelper.channel == null) {
            UpdateHelper.channel = "";
        }
    }

    /**
     * 设置主题颜色
     *
     * @param color 颜色值
     */
    public static void setThemeColor(int color) {
        themeColor = color;
    }

    /**
     * 设置是否打印日志
     */
    public static void setLogEnabled(boolean enable) {
        // Writes the shared flag in HttpUtil, so it also silences HttpUtil's own logging.
        HttpUtil.logEnabled = enable;
    }

    /**
     * 检查更新
     *
     * @param silentInstall 是否在后台下载更新
     */
    public static void checkUpdate(Activity activity, boolean silentInstall, UpdateCheckCallback callback) {
        // Uses the stored URL with autoTimeoutCheck false, so a found update leads to either the
        // dialog or a silent download.
        checkUpdateInternal(activity, updateUrl, false, silentInstall, callback);
    }

    /**
     * 检查更新不下载(只回调)
     */
    public static void checkUpdateOnly(final Activity activity, final UpdateCheckCallback callback) {
        // Same builder setup as checkUpdateInternal but without the theme color; hasNewApp below
        // only reports to the callback and never opens the dialog or downloads.
        new UpdateAppManager
            .Builder()
            .setActivity(activity)
            .setUpdateUrl(updateUrl)
            .setHttpManager(new DefaultHttpManager())
            .setPost(true)
            .hideDialogOnDownloading()
            .showIgnoreVersion()
            .handleException(new ExceptionHandler() {
                @Override
                public void onException(Exception e) {
                    HttpUtil.logException(e);
                    HttpUtil.logWarn("handleException:" + e.getMessage());
                }
            })
            .setTargetPath(getDownloadPath(activity))
            .build()
            .checkNewApp(new UpdateCallback() {
                @Override
                protected UpdateAppBean parseJson(String httpResponse) {
                    // Parsed with Gson using serializeNulls; a null or empty response can give a
                    // null updateInfo, which parseUpdateInfo turns into an empty bean.
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    final HomedUpdateInfo updateInfo =
                            new GsonBuilder().serializeNulls().create().fromJson(httpResponse, HomedUpdateInfo.class);
                    return parseUpdateInfo(activity, updateInfo);
                }

                @Override
                protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                    if (callback != null) {
                        // Reports the version name, the APK URL and the
                        // AppUpdateUtils.isNeedIgnore result for that version.
                        callback.onUpdateChecked(updateApp.getNewVersion(),
                                updateApp.getApkFileUrl(), AppUpdateUtils.isNeedIgnore(activity,
                                updateApp.getNewVersion()));
                    }
                }

                @Override
                protected void onBefore() {
                    super.onBefore();
                }

                @Override
                protected void noNewApp(String error) {
                    // Whatever message the manager passes here is reported as onCheckFailed, then
                    // logged and handed to the default handling.
                    if (callback != null) {
                        callback.onCheckFailed();
                    }
                    HttpUtil.logWarn(error);
                    super.noNewApp(error);
                }

                @Override
                protected void onAfter() {
                    super.onAfter();
                }
            });
    }

    /**
     * 检查更新
     *
     * @param url 检查地址
     * @param autoTimeoutCheck 为true时只回调检查结果
     * @param silentInstall 是否在后台下载更新
     */
    public static void checkUpdateInternal(final Activity activity, String url, final boolean autoTimeoutCheck,
                                           final boolean silentInstall, final UpdateCheckCallback callback) {

        new UpdateAppManager
            .Builder()
            .setActivity(activity)
            .setThemeColor(themeColor)
            .setUpdateUrl(url)
            .setHttpManager(new DefaultHttpManager())
            .setPost(true)
            .hideDialogOnDownloading()
            .showIgnoreVersion()
            .handleException(new ExceptionHandler() {
                @Override
                public void onException(Exception e) {
                    HttpUtil.logException(e);
                    HttpUtil.logWarn("handleException:" + e.getMessage());
                }
            })
            .setTargetPath(getDownloadPath(activity))
            .build()
            .checkNewApp(new UpdateCallback() {
                @Override
                protected UpdateAppBean parseJson(String httpResponse) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    final HomedUpdateInfo updateInfo =
                            new GsonBuilder().serializeNulls().create().fromJson(httpResponse, HomedUpdateInfo.class);

                    return parseUpdateInfo(activity, updateInfo);
                }

                @Override
                protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                    if (callback != null) {
                        callback.onUpdateChecked(updateApp.getNewVersion(),
                                updateApp.getApkFileUrl(), AppUpdateUtils.isNeedIgnore(activity,
                                updateApp.getNewVersion()));
                    }
                    // With autoTimeoutCheck true the flow stops after reporting to the callback.
                    if (!autoTimeoutCheck) {

                        // A forced update (isConstraint true) always goes to the dialog even in
                        // silent mode, so it cannot be deferred into a background download.
                        if (silentInstall && !updateApp.isConstraint()) {
                            downloadSilently(updateApp,updateAppManager);
                        } else {
                            updateAppManager.showDialogFragment();
                        }
                    }
                }

                @Override
                protected void onBefore() {
                    super.onBefore();
                }

                @Override
                protected void noNewApp(String error) {
                    if (callback != null) {
                        callback.onCheckFailed();
                    }
                    HttpUtil.logWarn(error);
                    super.noNewApp(error);
                }

                @Override
                protected void onAfter() {
                    super.onAfter();
                }
            });
    }

    private static UpdateAppBean parseUpdateInfo(Activity activity, HomedUpdateInfo updateInfo) {
        final UpdateAppBean updateApp = new UpdateAppBean();
        // A null parse result yields an empty bean with no version or URL set.
        if (updateInfo == null) return updateApp;
        //根据渠道找更新的版本
        HomedUpdateInfo.StoreVersion storeVersion = null;
        // The first entry whose channel equals the configured one wins; if the channel is empty or
        // no entry matches, the last entry in the list is used.
        if (updateInfo.getStoreVersions() != null && updateInfo.getStoreVersions().size() > 0) {
            if (!TextUtils.isEmpty(channel)) {
                for (HomedUpdateInfo.StoreVersion storeItem : updateInfo.getStoreVersions()) {
                    if (channel.equals(storeItem.getChannel())) {
                        storeVersion = storeItem;
                        break;
                    }
                }
            }
            if (storeVersion == null) {
                // 没有找到对应的渠道配置，则直接采用最后一个
                storeVersion = updateInfo.getStoreVersions().get(updateInfo.getStoreVersions().size() - 1);
            }
        }
        // With no store entries at all, the empty bean is returned as well.
        if (storeVersion == null) return updateApp;
        boolean constraint = false;
        final int currentVersionCode = AppUpdateUtils.getVersionCode(activity);
        // Stays No unless the chosen entry's version code is strictly higher than the installed
        // one.
        String update = "No";
        // Forced only when a minimum supported version is present and the installed code is
        // strictly below it.
        if (updateInfo.getSupportMinVersion() != null && currentVersionCode < updateInfo.getSupportMinVersion().getVersionCode()) {
            constraint = true;
        }
        // Example: installed code 10, minimum code 11 and store entry code 12 give constraint true
        // and update Yes, while installed code 12 gives neither.
        if (currentVersionCode < storeVersion.getVersionCode()) {
            update = "Yes";
        }
        HttpUtil.logWarn(String.format(Locale.getDefault(), "currentVersionCode:%s,update:%s,constraint:%s", currentVersionCode, update, constraint));
        StringBuilder updateLog = new StringBuilder();
        // Numbers each log line from 1 and separates lines with newlines: [a, b] becomes 1、a； then
        // a newline, then 2、b；.
        if (updateInfo.getUpdateLogs() != null) {
            for (int i = 0, size = updateInfo.getUpdateLogs().size(); i < size; i++) {
                if (i > 0) {
                    updateLog.append("\n");
                }
                updateLog.append(i + 1).append("、").append(updateInfo.getUpdateLogs().get(i)).append("；");
            }
        }
        // The + "" turns a null version name into the text null instead of passing null.
        updateApp
                .setUpdateDefDialogTitle(updateInfo.getUpdateTitle())
                .setConstraint(constraint)
                .setUpdateLog(updateLog.toString())
                .setApkFileUrl(storeVersion.getApkUrl())
                .setNewVersion(storeVersion.getVersionName() + "")
                .setUpdate(update)
                .setTargetPath(getDownloadPath(activity));
        return updateApp;
    }

    /**
     * 后台无感知下载更新
     */
    private static void downloadSilently(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // Fills the manager's data and calls dismissNotificationProgress(true) before any download
        // or dialog.
        updateAppManager.fillUpdateAppData().dismissNotificationProgress(true);
        // An APK already on disk skips the download and goes straight to the dialog.
        if (AppUpdateUtils.appIsDownloaded(updateApp)) {
            updateAppManager.showDialogFragment();
        } else {
            // Downloads when the update is not Wi-Fi-only or the device is on Wi-Fi; the dialog
            // then appears only from onFinish.
            if (!updateApp.isOnlyWifi() || AppUpdateUtils.isWifi(updateAppManager.getContext())) {
                updateAppManager.download(new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        HttpUtil.logWarn("silenceDownload->onStart");
                    }

                    @Override
                    public void onProgress(float v, long l) {
                        HttpUtil.logWarn("silenceDownload->onProgress:" + v);
                    }

                    @Override
                    public boolean onFinish(File file) {
                        HttpUtil.logWarn("silenceDownload->onFinish");
                        updateAppManager.showDialogFragment();
                        return false;
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File appFile) {
                        return false;
                    }

                    @Override
                    public void onError(String msg) {
                        HttpUtil.logWarn("silenceDownload onError:" + msg);
                    }

                    @Override
                    public void setMax(long progress) {
                    }
                });
            } else if (updateApp.isConstraint()) {
                updateAppManager.showDialogFragment();
            }
        }
    }

    /**
     * 手动下载更新
     *
     * @param newApkUrl 新Apk地址
     */
    public static void downloadApk(Activity activity, String newApkUrl, final ApkDownloadCallback callback) {
        // While DownloadService reports a download in progress, only a short toast is shown and
        // the callback receives nothing.
        if (DownloadService.isRunning) {
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
            return;
        }
        // A minimal bean holding just the URL, target folder and HTTP manager is built for the
        // static download.
        final UpdateAppBean updateApp = new UpdateAppBean();
        updateApp.setApkFileUrl(newApkUrl);
        updateApp.setTargetPath(getDownloadPath(activity));
        updateApp.setHttpManager(new DefaultHttpManager());
        UpdateAppManager.download(activity, updateApp, new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
                HttpUtil.logWarn("onStart() called");
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float progress, long size) {
                // Progress and total size are only logged; ApkDownloadCallback receives start,
                // finish and error only.
                HttpUtil.logWarn("onProgress() called with: progress = [" + progress + "], totalSize = [" + size + "]");
            }

            @Override
            public void setMax(long size) {
                HttpUtil.logWarn("setMax() called with: totalSize = [" + size + "]");
            }

            @Override
            public boolean onFinish(File apk) {
                HttpUtil.logWarn("onFinish() called with: file = [" + apk.getAbsolutePath() + "]");
                if (callback != null) {
                    callback.onFinish(apk);
                }
                return true;
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                HttpUtil.logWarn("onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                return false;
            }

            @Override
            public void onError(String msg) {
                HttpUtil.logWarn("onError() called with: msg = [" + msg + "]");
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });

    }

    private static String getDownloadPath(Context context) {
        String downloadPath = "";
        // The external cache directory is preferred when the SD card is available; if
        // getExternalCacheDir returns null, the caught exception leaves the path empty.
        if (AppUpdateUtils.isSDCardAvailable()) {
            try {
                downloadPath = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty path falls back to the internal cache directory.
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = context.getCacheDir().getAbsolutePath();
        }
        HttpUtil.logWarn("download apk save path:" + downloadPath);
        return downloadPath;
    }
}
