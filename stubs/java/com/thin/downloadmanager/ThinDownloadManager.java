// Stand-in for ThinDownloadManager (com.thin.downloadmanager), which Maven Central does not serve:
// a queue of HTTP downloads on a few threads; each gets an id, reports progress, completion and
// failure to its listener on the main thread, and can be cancelled by id.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    /** The error code of a transfer that failed on the network or a non-2xx answer. */
    public static final int ERROR_HTTP = 1004;

    private final ExecutorService pool;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Future<?>> running = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threadPoolSize) {
        pool = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        // listed before it starts: a transfer that is not listed stops at once
        FutureTask<Void> task = new FutureTask<>(() -> download(id, request), null);
        running.put(id, task);
        pool.execute(task);
        return id;
    }

    /** 1 if a download of that id was running and is stopped now, else 0. */
    public int cancel(int downloadId) {
        Future<?> f = running.remove(downloadId);
        if (f == null) {
            return 0;
        }
        f.cancel(true);
        return 1;
    }

    private void download(int id, DownloadRequest request) {
        DownloadStatusListener l = request.listener;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code);
            }
            long total = c.getContentLengthLong();
            File file = new File(request.destination.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (Thread.currentThread().isInterrupted() || !running.containsKey(id)) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress && l != null) {
                        lastProgress = progress;
                        final long d = done;
                        final int p = progress;
                        main.post(() -> l.onProgress(id, total, d, p));
                    }
                }
            }
            if (running.remove(id) != null && l != null) {
                main.post(() -> l.onDownloadComplete(id));
            }
        } catch (Exception e) {
            if (running.remove(id) != null && l != null) {
                final String msg = String.valueOf(e.getMessage());
                main.post(() -> l.onDownloadFailed(id, ERROR_HTTP, msg));
            }
        }
    }
}
