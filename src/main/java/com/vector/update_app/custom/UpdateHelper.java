package com.vector.update_app.custom;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.a_2;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;

/**
 * 应用更新助手
 *
 */
public final class UpdateHelper {

    private static String updateUrl = "";
    private static String channel = "";


    private static int iconRes = -1;

    /**
     * 设置更新参数
     *
     * @param updateUrl 更新地址
     * @param channel 渠道
     */
    public static void setUpdateParams(String updateUrl, String channel) {
        UpdateHelper.updateUrl = updateUrl;
        UpdateHelper.channel = channel;
        if (UpdateHelper.channel == null) {
            UpdateHelper.channel = "";
        }
    }

    /**
     * 设置图标资源
     *
     * @param icon 资源id
     */
    public static void setIconRes(int icon) {
        iconRes = icon;
    }

    /**
     * 设置是否打印日志
     */
    public static void setLogEnabled(boolean enable) {
        HttpUtil.logEnabled = enable;
    }

    /**
     * 检查更新
     *
     * @param silentInstall 是否在后台下载更新
     */
    public static void checkUpdate(Activity activity, boolean silentInstall, UpdateCheckCallback callback) {
        checkUpdateInternal(activity, updateUrl, false, silentInstall, callback);
    }

    /**
     * 检查更新不下载(只回调)
     */
    public static void checkUpdateOnly(final Activity activity, final UpdateCheckCallback callback) {
        new a_2
            .a()
            .a(activity)
            .c(updateUrl)
            .a(new DefaultHttpManager())
            .a(true)
            .m()
            .o()
            .a(new com.vector.update_app.a.a() {
                @Override
                public void a(Exception e) {
                    HttpUtil.logException(e);
                    HttpUtil.logWarn("handleException:" + e.getMessage());
                }
            })
            .a(getDownloadPath(activity))
            .l()
            .b(new com.vector.update_app.b() {
                @Override
                protected UpdateAppBean a(String httpResponse) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    final HomedUpdateInfo updateInfo =
                            new GsonBuilder().serializeNulls().create().fromJson(httpResponse, HomedUpdateInfo.class);
                    return parseUpdateInfo(activity, updateInfo);
                }

                @Override
                protected void a(UpdateAppBean updateApp, a_2 updateAppManager) {
                    if (callback != null) {
                        callback.onUpdateChecked(updateApp.f(),
                                updateApp.g(), com.vector.update_app.utils.a.c(activity,
                                updateApp.f()));
                    }
                }

                @Override
                protected void a() {
                    super.a();
                }

                @Override
                protected void b(String error) {
                    if (callback != null) {
                        callback.onCheckFailed();
                    }
                    HttpUtil.logWarn(error);
                    super.b(error);
                }

                @Override
                protected void b() {
                    super.b();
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

        new a_2
            .a()
            .a(activity)
            .a(iconRes)
            .c(url)
            .a(new DefaultHttpManager())
            .a(true)
            .m()
            .o()
            .a(new com.vector.update_app.a.a() {
                @Override
                public void a(Exception e) {
                    HttpUtil.logException(e);
                    HttpUtil.logWarn("handleException:" + e.getMessage());
                }
            })
            .a(getDownloadPath(activity))
            .l()
            .a(new com.vector.update_app.b() {
                @Override
                protected UpdateAppBean a(String httpResponse) {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    final HomedUpdateInfo updateInfo =
                            new GsonBuilder().serializeNulls().create().fromJson(httpResponse, HomedUpdateInfo.class);

                    return parseUpdateInfo(activity, updateInfo);
                }

                @Override
                protected void a(UpdateAppBean updateApp, a_2 updateAppManager) {
                    if (callback != null) {
                        callback.onUpdateChecked(updateApp.f(),
                                updateApp.g(), com.vector.update_app.utils.a.c(activity,
                                updateApp.f()));
                    }
                    if (!autoTimeoutCheck) {

                        if (silentInstall && !updateApp.e()) {
                            downloadSilently(updateApp,updateAppManager);
                        } else {
                            updateAppManager.d();
                        }
                    }
                }

                @Override
                protected void a() {
                    super.a();
                }

                @Override
                protected void b(String error) {
                    if (callback != null) {
                        callback.onCheckFailed();
                    }
                    HttpUtil.logWarn(error);
                    super.b(error);
                }

                @Override
                protected void b() {
                    super.b();
                }
            });
    }

    private static UpdateAppBean parseUpdateInfo(Activity activity, HomedUpdateInfo updateInfo) {
        final UpdateAppBean updateApp = new UpdateAppBean();
        if (updateInfo == null) return updateApp;
        //根据渠道找更新的版本
        HomedUpdateInfo.StoreVersion storeVersion = null;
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
        if (storeVersion == null) return updateApp;
        boolean constraint = false;
        final int currentVersionCode = com.vector.update_app.utils.a.c(activity);
        String update = "No";
        if (updateInfo.getSupportMinVersion() != null && currentVersionCode < updateInfo.getSupportMinVersion().getVersionCode()) {
            constraint = true;
        }
        if (currentVersionCode < storeVersion.getVersionCode()) {
            update = "Yes";
        }
        HttpUtil.logWarn(String.format(Locale.getDefault(), "currentVersionCode:%s,update:%s,constraint:%s", currentVersionCode, update, constraint));
        StringBuilder updateLog = new StringBuilder();
        if (updateInfo.getUpdateLogs() != null) {
            for (int i = 0, size = updateInfo.getUpdateLogs().size(); i < size; i++) {
                if (i > 0) {
                    updateLog.append("\n");
                }
                updateLog.append(i + 1).append("、").append(updateInfo.getUpdateLogs().get(i)).append("；");
            }
        }
        updateApp
                .f(updateInfo.getUpdateTitle())
                .b(constraint)
                .e(updateLog.toString())
                .d(storeVersion.getApkUrl())
                .c(storeVersion.getVersionName() + "")
                .b(update)
                .a(getDownloadPath(activity));
        return updateApp;
    }

    /**
     * 后台无感知下载更新
     */
    private static void downloadSilently(UpdateAppBean updateApp, a_2 updateAppManager) {
        updateAppManager.b().d(true);
        if (com.vector.update_app.utils.a.c(updateApp)) {
            updateAppManager.d();
        } else {
            if (!updateApp.n() || com.vector.update_app.utils.a.a(updateAppManager.a())) {
                updateAppManager.a(new DownloadService.b() {
                    @Override
                    public void a() {
                        HttpUtil.logWarn("silenceDownload->onStart");
                    }

                    @Override
                    public void a(float v, long l) {
                        HttpUtil.logWarn("silenceDownload->onProgress:" + v);
                    }

                    @Override
                    public boolean a(File file) {
                        HttpUtil.logWarn("silenceDownload->onFinish");
                        updateAppManager.d();
                        return false;
                    }

                    @Override
                    public boolean b(File appFile) {
                        return false;
                    }

                    @Override
                    public void a(String msg) {
                        HttpUtil.logWarn("silenceDownload onError:" + msg);
                    }

                    @Override
                    public void a(long progress) {
                    }
                });
            } else if (updateApp.e()) {
                updateAppManager.d();
            }
        }
    }

    /**
     * 手动下载更新
     *
     * @param newApkUrl 新Apk地址
     */
    public static void downloadApk(Activity activity, String newApkUrl, final ApkDownloadCallback callback) {
        if (DownloadService.a_4) {
            Toast.makeText(activity, "app正在更新", Toast.LENGTH_SHORT).show();
            return;
        }
        final UpdateAppBean updateApp = new UpdateAppBean();
        updateApp.d(newApkUrl);
        updateApp.a(getDownloadPath(activity));
        updateApp.a(new DefaultHttpManager());
        a_2.a(activity, updateApp, new DownloadService.b() {
            @Override
            public void a() {
                HttpUtil.logWarn("onStart() called");
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void a(float progress, long size) {
                HttpUtil.logWarn("onProgress() called with: progress = [" + progress + "], totalSize = [" + size + "]");
            }

            @Override
            public void a(long size) {
                HttpUtil.logWarn("setMax() called with: totalSize = [" + size + "]");
            }

            @Override
            public boolean a(File apk) {
                HttpUtil.logWarn("onFinish() called with: file = [" + apk.getAbsolutePath() + "]");
                if (callback != null) {
                    callback.onFinish(apk);
                }
                return true;
            }

            @Override
            public boolean b(File file) {
                HttpUtil.logWarn("onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                return false;
            }

            @Override
            public void a(String msg) {
                HttpUtil.logWarn("onError() called with: msg = [" + msg + "]");
                if (callback != null) {
                    callback.onError(msg);
                }
            }
        });

    }

    private static String getDownloadPath(Context context) {
        String downloadPath = "";
        if (com.vector.update_app.utils.a.a()) {
            try {
                downloadPath = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = context.getCacheDir().getAbsolutePath();
        }
        HttpUtil.logWarn("download apk save path:" + downloadPath);
        return downloadPath;
    }
}
