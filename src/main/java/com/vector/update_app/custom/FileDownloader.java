/*
 * Downloads a URL into a file on a new background thread per call and reports start, throttled
 * progress, success or failure to a DownloadListener. Every event is posted through a Handler
 * created inside download(), so listener methods run on the Looper of the thread that called
 * download. A non-2xx status or any exception ends in one onFailure; otherwise onSuccess is posted
 * after the last byte is written. The connection and both streams are released in the finally
 * block whichever path is taken.
 */
package com.vector.update_app.custom;

import android.os.Handler;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件，并通过 Handler 回调进度
 */

public class FileDownloader {
    /**
     * The single lazily created instance holds no per-download state; each download call gets its
     * own thread and Handler.
     */
    private FileDownloader() {}
    private static FileDownloader instance;
    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }


    public void download(final String url, final File file, final DownloadListener listener) {
        // new Handler() binds to the calling thread's Looper, so download must be called from a
        // thread that has one, usually the main thread, or this line throws.
        final Handler mainHandler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream os = null;
                HttpURLConnection conn = null;
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });

                    URL u = new URL(url);
                    conn = (HttpURLConnection) u.openConnection();
                    configureConnection(conn);
                    conn.connect();
                    final int responseCode = conn.getResponseCode();
                    // Only 2xx counts as success; a 404 or a 304 both go to onFailure with
                    // HttpUtil.getHttpErrorMessage, and the target file is never opened.
                    if (responseCode < 200 || responseCode >= 300) {
                        conn.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                               listener.onFailure(HttpUtil.getHttpErrorMessage(responseCode));
                            }
                        });
                        return;
                    }

                    // getContentLength returns -1 when the server sends no length, in which case
                    // notifyProgress posts nothing.
                    long contentLength = conn.getContentLength();

                    // The file is opened, replacing any existing content, only after the status
                    // check has passed.
                    os = new FileOutputStream(file);
                    is = conn.getInputStream();

                    byte[] buffer = new byte[8 * 1024];
                    int len;

                    long totalLength = 0;
                    long nowTime = System.currentTimeMillis();
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);

                        totalLength += len;
                        long currentTime = System.currentTimeMillis();
                        // Progress is posted at most once per second, checked after each write; a
                        // download that finishes within its first second posts no onProgress, and
                        // no final 100% event precedes onSuccess.
                        if (currentTime - nowTime > 1000) {
                            notifyProgress(mainHandler, totalLength, contentLength, listener);
                            nowTime = currentTime;
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });

                } catch (final Exception e) {
                    // Covers bad URLs, connection errors and read or write failures; bytes already
                    // written stay in the file.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(HttpUtil.getErrorMessage(e));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                    closeQuietly(is);
                    closeQuietly(os);
                }
            }
        });

        thread.start();
    }
    /**
     * completedBytes arrives widened to float so the division yields a fraction, e.g. 3,145,728 of
     * 12,582,912 bytes gives 0.25. A zero or negative total, meaning unknown length, returns early
     * instead of dividing.
     */
    private void notifyProgress(Handler mainHandler, float completedBytes, final long totalBytes,
                                final DownloadListener listener) {
        if (totalBytes <= 0) {
            return;
        }
        final float progress = completedBytes / totalBytes;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress, totalBytes);
            }
        });
    }

    /**
     * Sets GET and a 10-second connect timeout; the read timeout keeps the connection's default.
     */
    private void configureConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10 * 1000);
    }

    /**
     * Close failures are printed rather than thrown, so a failing input stream cannot stop the
     * output stream from being closed afterwards.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implementations are only ever called through Handler posts, not on the download thread.
     */
    public interface DownloadListener {
        void onStart();
        void onProgress(float progress, long contentLength);
        void onSuccess(File responseFile);
        void onFailure(String errorMsg);
    }
}
