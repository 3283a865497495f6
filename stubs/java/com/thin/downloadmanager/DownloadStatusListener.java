// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which Maven Central does not serve:
// the id-based download listener, as the app's DownloadRecordManager implements it.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
