package com.vector.update_app.custom;

import java.io.File;

/**
 * How the APK download of UpdateHelper.downloadApk goes.
 */
public interface ApkDownloadCallback {
    void onStart();

    /**
     * The APK is downloaded; it goes to the installer afterwards. The result is not used.
     */
    boolean onFinish(File apk);

    void onError(String msg);
}
