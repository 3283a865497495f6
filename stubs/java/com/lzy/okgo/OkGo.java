// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: the entry point and the
// engine that really sends the requests (HttpURLConnection on worker threads, replies on the main
// thread, cancelling by tag, the memory cache of CacheMode.DEFAULT). Written from the callers.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each queued request with HttpURLConnection on a daemon worker thread, retries it after an
 * IOException, and posts the result to the main thread, unlike OkGo, which sends through OkHttp. A
 * GET in CacheMode.DEFAULT first looks in a map keyed by its full URL.
 */
public final class OkGo {
    /**
     * Fixed at 10 s for connecting and 15 s for reading and cannot be set, unlike OkGo, whose
     * defaults are 60 s each and can be changed.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private static final OkGo instance = new OkGo();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "okgo");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Call> calls = new LinkedHashSet<Call>();
    /**
     * Lives only in memory and is lost with the process, unlike OkGo, which keeps its cache in a
     * database.
     */
    private final Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

    private OkGo() {
    }

    /**
     * No init call is needed before sending, unlike OkGo, whose requests need init with the
     * application first.
     */
    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    /** Drops every pending and running request made with this tag: their callbacks never run. */
    public void cancelTag(Object tag) {
        synchronized (calls) {
            for (Iterator<Call> it = calls.iterator(); it.hasNext(); ) {
                Call call = it.next();
                if (tag != null && tag.equals(call.request.getTag())) {
                    call.cancel();
                    it.remove();
                }
            }
        }
    }

    public <T> void enqueue(final Request<T, ?> request, final Callback<T> callback) {
        final Call call = new Call(request);
        synchronized (calls) {
            calls.add(call);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = call.run(OkGo.this);
                synchronized (calls) {
                    calls.remove(call);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call.cancelled || callback == null) {
                            return;
                        }
                        if (response.code() >= 200 && response.code() < 300) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    String cached(String key, long maxAge) {
        synchronized (cache) {
            CacheEntry entry = cache.get(key);
            if (entry != null && System.currentTimeMillis() - entry.time < maxAge) {
                return entry.body;
            }
            return null;
        }
    }

    void store(String key, String body) {
        synchronized (cache) {
            cache.put(key, new CacheEntry(body, System.currentTimeMillis()));
        }
    }

    private static final class CacheEntry {
        final String body;
        final long time;

        CacheEntry(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }

    private static final class Call {
        final Request<?, ?> request;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Call(Request<?, ?> request) {
            this.request = request;
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @SuppressWarnings("unchecked")
        <T> Response<T> run(OkGo okGo) {
            String url = request.buildUrl();
            boolean useCache = request.getCacheMode() == CacheMode.DEFAULT && request.getCacheTime() > 0
                    && "GET".equals(request.method());
            if (useCache) {
                String body = okGo.cached(url, request.getCacheTime());
                if (body != null) {
                    return new Response<T>((T) body, 200, null);
                }
            }
            IOException failure = null;
            for (int attempt = 0; attempt <= request.getRetryCount() && !cancelled; attempt++) {
                try {
                    Response<T> response = send(url);
                    if (useCache && response.code() >= 200 && response.code() < 300) {
                        okGo.store(url, (String) response.body());
                    }
                    return response;
                } catch (IOException e) {
                    failure = e;
                }
            }
            return new Response<T>(null, -1, failure);
        }

        @SuppressWarnings("unchecked")
        private <T> Response<T> send(String url) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            try {
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestMethod(request.method());
                byte[] body = request.body();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.contentType());
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String text = in == null ? null : read(in);
                Throwable error = code >= 200 && code < 300 ? null : new IOException("HTTP " + code);
                return new Response<T>((T) text, code, error);
            } finally {
                conn.disconnect();
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        }
    }
}
