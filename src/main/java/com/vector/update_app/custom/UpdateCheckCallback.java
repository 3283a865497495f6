package com.vector.update_app.custom;

/**
 * The result of UpdateHelper.checkUpdate / checkUpdateOnly.
 */
public interface UpdateCheckCallback {
    /**
     * A newer version is out.
     *
     * @param newVersion its version name
     * @param apkUrl     where its APK is (what UpdateHelper.downloadApk takes)
     * @param ignored    the user chose not to be told about this version again
     */
    void onUpdateChecked(String newVersion, String apkUrl, boolean ignored);

    /**
     * No newer version, or the check failed.
     */
    void onCheckFailed();
}
