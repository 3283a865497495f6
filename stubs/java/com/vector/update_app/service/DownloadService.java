// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): the service
// that downloads the new APK through the app's HttpManager into the update's target path, tells a
// DownloadCallback how it goes, and when the callback lets it, hands the APK to the installer.
package com.vector.update_app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;

public class DownloadService extends Service {
    /** A download is running. */
    public static boolean isRunning = false;

    private final DownloadBinder binder = new DownloadBinder();
    private DownloadCallback callback;

    public static void bindService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        isRunning = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void finish() {
        isRunning = false;
        stopSelf();
    }

    public class DownloadBinder extends Binder {
        public void start(UpdateAppBean updateApp, DownloadCallback downloadCallback) {
            callback = downloadCallback;
            isRunning = true;
            final File apk = AppUpdateUtils.getAppFile(updateApp);
            File dir = apk.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            updateApp.getHttpManager().download(updateApp.getApkFileUrl(), apk, new HttpManager.FileCallback() {
                @Override
                public void onBefore() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onProgress(float progress, long total) {
                    if (callback != null) {
                        callback.setMax(total);
                        callback.onProgress(progress, total);
                    }
                }

                @Override
                public void onError(String error) {
                    finish();
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onResponse(File file) {
                    finish();
                    if (callback == null || callback.onFinish(file)) {
                        if (callback == null || !callback.onInstallAppAndAppOnForeground(file)) {
                            AppUpdateUtils.installApp(DownloadService.this, file);
                        }
                    }
                }
            });
        }

        /** Stops telling the callback: the download goes on, nobody hears of it. */
        public void stop() {
            callback = null;
        }

        /** Stops telling the callback, after telling it why. */
        public void stop(String msg) {
            if (callback != null) {
                callback.onError(msg);
            }
            callback = null;
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** true: go on and install the APK. */
        boolean onFinish(File file);

        /** true: the callback installed it itself. */
        boolean onInstallAppAndAppOnForeground(File file);

        void onError(String msg);
    }
}
