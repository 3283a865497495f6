// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): one update:
// the new version, where its APK is and where it goes, and how the dialog shows it.
package com.vector.update_app;

import java.io.Serializable;

public class UpdateAppBean implements Serializable {
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String updateDefDialogTitle;
    private boolean constraint;
    private String targetPath;
    private HttpManager httpManager;
    private boolean hideDialog;
    private boolean showIgnoreVersion;

    /** "Yes" when there is a newer version. */
    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public String getUpdateDefDialogTitle() {
        return updateDefDialogTitle;
    }

    public UpdateAppBean setUpdateDefDialogTitle(String title) {
        this.updateDefDialogTitle = title;
        return this;
    }

    /** The APK's size as text: the check answer here carries none. */
    public String getTargetSize() {
        return null;
    }

    /** A forced update: the app cannot be used without it. */
    public boolean isConstraint() {
        return constraint;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public UpdateAppBean setTargetPath(String targetPath) {
        this.targetPath = targetPath;
        return this;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public UpdateAppBean setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
        return this;
    }

    /** The dialog goes away while the download runs. */
    public boolean isHideDialog() {
        return hideDialog;
    }

    public void setHideDialog(boolean hideDialog) {
        this.hideDialog = hideDialog;
    }

    public boolean isShowIgnoreVersion() {
        return showIgnoreVersion;
    }

    public void setShowIgnoreVersion(boolean showIgnoreVersion) {
        this.showIgnoreVersion = showIgnoreVersion;
    }

    /** Download on Wi-Fi only: no builder setting asks for it here. */
    public boolean isOnlyWifi() {
        return false;
    }

    /** Download without a progress notification: the stand-in's DownloadService shows none anyway. */
    public void dismissNotificationProgress(boolean dismiss) {
    }
}
