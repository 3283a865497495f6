package com.vector.update_app.custom;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

public class DefaultHttpManager implements HttpManager {
    @Override
    public void a(String str, Map<String, String> map, final a callback) {
        HttpUtil.requestGet(str, map, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String str) {
                HttpUtil.logWarn(str);
                callback.a(str);
            }

            @Override
            public void onError(Exception e) {
                callback.b(HttpUtil.getErrorMessage(e));
            }
        });
    }

    @Override
    public void b(String str, Map<String, String> map, final a callback) {
        HttpUtil.requestPost(str, map, new HttpUtil.Callback() {
            @Override
            public void onSuccess(String str) {
                callback.a(str);
            }

            @Override
            public void onError(Exception e) {
                callback.b(HttpUtil.getErrorMessage(e));
            }
        });
    }

    @Override
    public void a(String url, File file, final b callback) {
        FileDownloader.getInstance().download(url, file, new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(float progress, long total) {
                callback.a(progress, total);
            }
            @Override
            public void onFailure(String errorMsg) {
                callback.a(errorMsg);
            }
            @Override
            public void onSuccess(File file) {
                callback.a(file);
            }

            @Override
            public void onStart() {
                callback.a();
            }
        });
    }
}
