// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): the update
// manager. checkNewApp asks the update URL (GET, or POST when setPost(true)) through the app's
// HttpManager and hands the answer to the UpdateCallback; showDialogFragment shows the app's own
// update dialog (custom.HomedUpdateDialogFragment, which this app's build of the library uses);
// download runs the DownloadService.
package com.vector.update_app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.vector.update_app.custom.HomedUpdateDialogFragment;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * checkNewApp in this stub starts a check even while DownloadService.isRunning is true, whereas
 * the library first skips the check while an update is downloading or its dialog is showing.
 */
public class UpdateAppManager {
    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final boolean post;
    private final String targetPath;
    private final int themeColor;
    private final boolean hideDialog;
    private final boolean showIgnoreVersion;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        post = builder.post;
        targetPath = builder.targetPath;
        themeColor = builder.themeColor;
        hideDialog = builder.hideDialog;
        showIgnoreVersion = builder.showIgnoreVersion;
    }

    public Context getContext() {
        return activity;
    }

    /** The update the last check found, set up with this manager's settings. */
    public UpdateAppBean fillUpdateAppData() {
        if (updateApp != null) {
            updateApp.setTargetPath(targetPath);
            updateApp.setHttpManager(httpManager);
            updateApp.setHideDialog(hideDialog);
            updateApp.setShowIgnoreVersion(showIgnoreVersion);
        }
        return updateApp;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        // An empty update URL gets this far only in this stub, because the library's build would
        // already have thrown.
        if (TextUtils.isEmpty(updateUrl)) {
            callback.onAfter();
            callback.noNewApp("no update url");
            return;
        }
        Map<String, String> params = new HashMap<>();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                try {
                    updateApp = callback.parseJson(result);
                } catch (Exception e) {
                    ExceptionHandler handler = ExceptionHandlerHelper.getInstance();
                    if (handler != null) {
                        handler.onException(e);
                    }
                    callback.noNewApp("parse error: " + e.getMessage());
                    return;
                }
                if (updateApp != null && updateApp.isUpdate()
                        && !AppUpdateUtils.isNeedIgnore(activity, updateApp.getNewVersion())) {
                    fillUpdateAppData();
                    callback.hasNewApp(updateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("no new version");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, answer);
        } else {
            httpManager.asyncGet(updateUrl, params, answer);
        }
    }

    /** Shows the update dialog for the update the last check found. */
    public void showDialogFragment() {
        if (updateApp == null || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("update_dialog_values", fillUpdateAppData());
        bundle.putInt("theme_color", themeColor);
        HomedUpdateDialogFragment.newInstance(bundle)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
    }

    /** Downloads the update the last check found, without the dialog. */
    public void download(DownloadService.DownloadCallback callback) {
        download(activity, fillUpdateAppData(), callback);
    }

    public static void download(Context context, final UpdateAppBean updateApp,
                                final DownloadService.DownloadCallback callback) {
        if (updateApp == null) {
            return;
        }
        DownloadService.bindService(context.getApplicationContext(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).start(updateApp, callback);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private String targetPath;
        private int themeColor = -1;
        private boolean hideDialog;
        private boolean showIgnoreVersion;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        /** The colour of the dialog's title, line and progress (-1: the dialog's own). */
        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder hideDialogOnDownloading() {
            this.hideDialog = true;
            return this;
        }

        public Builder showIgnoreVersion() {
            this.showIgnoreVersion = true;
            return this;
        }

        public Builder handleException(ExceptionHandler handler) {
            ExceptionHandlerHelper.init(handler);
            return this;
        }

        /**
         * build checks nothing in this stub and keeps a null or empty target path as given,
         * whereas the library throws a NullPointerException when the activity, HTTP manager or
         * update URL is missing and fills in a default download folder for an empty target path.
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
