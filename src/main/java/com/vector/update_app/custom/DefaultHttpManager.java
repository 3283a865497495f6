/*
 * Adapts the library's HttpManager contract onto HttpUtil requests and the FileDownloader
 * singleton, turning each helper callback into the matching HttpManager callback. Exceptions from
 * HttpUtil become a message string through HttpUtil.getErrorMessage before they reach the caller.
 * Download events map onStart to onBefore, onSuccess to onResponse and onFailure to onError.
 */
package com.vector.update_app.custom;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

public class DefaultHttpManager implements HttpManager {
    @Override
    public void asyncGet(String str, Map<String, String> map, final Callback callback) {
        // Only the GET path passes the raw response body to HttpUtil.logWarn before forwarding it;
        // the POST path forwards it directly.
        HttpUtil.requestGet(str, map, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String str) {
                HttpUtil.logWarn(str);
                callback.onResponse(str);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(HttpUtil.getErrorMessage(e));
            }
        });
    }

    @Override
    public void asyncPost(String str, Map<String, String> map, final Callback callback) {
        HttpUtil.requestPost(str, map, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String str) {
                callback.onResponse(str);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(HttpUtil.getErrorMessage(e));
            }
        });
    }

    @Override
    public void download(String url, File file, final FileCallback callback) {
        // Progress values pass through unchanged: a fraction from 0 to 1 and the total byte count
        // reported by FileDownloader.
        FileDownloader.getInstance().download(url, file, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress, long total) {
                callback.onProgress(progress, total);
            }
            @Override
            public void onFailure(String errorMsg) {
                callback.onError(errorMsg);
            }
            @Override
            public void onSuccess(File file) {
                callback.onResponse(file);
            }

            @Override
            public void onStart() {
                callback.onBefore();
            }
        });
    }
}
