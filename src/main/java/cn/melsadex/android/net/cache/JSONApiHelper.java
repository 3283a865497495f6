/*
 * callJSONAPI builds the full URL from RequestParams, runs fetch on a four-thread pool and posts
 * the outcome to the main thread. There, deliver lets the optional ResponseProxy claim a non-null
 * body before the listener sees it. With ForceUpdate, each fetched network body goes through store
 * into a size-bounded memory LRU and an MD5-named file. After any failure, load reads that copy
 * back (memory first), and the listener gets it with the cache flag set and no error. The context,
 * proxy and main Handler are static and shared by all callers, and FILE_LOCK serialises file reads
 * and writes across pool threads.
 */
package cn.melsadex.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import cn.melsadex.android.net.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GETs JSON (or any text) APIs on a small thread pool and hands the body to a listener on the main
 * thread, null on failure. ForceUpdate keeps the fresh copy (memory and a file in the cache dir,
 * keyed by URL) and falls back to it when a later fetch fails; NoCache keeps nothing.
 * "asset:///name" URLs read from the APK assets.
 */
public class JSONApiHelper {
    private static final String TAG = "JSONApiHelper";
    private static final String ASSET_PREFIX = "asset:///";
    private static final String CACHE_DIR = "json_api_cache";
    private static final int TIMEOUT_MS = 10000;

    /**
     * Four workers, so at most four requests run at once; further calls wait in the executor's
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    /**
     * sizeOf counts String length in chars, so the bound is about two million characters of bodies
     * in total; past that the least recently used URL is evicted.
     */
    private static final LruCache<String, String> MEMORY_CACHE = new LruCache<String, String>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, String value) {
            return value.length();
        }
    };
    /**
     * Held around the temp-write-and-rename in store and the file read in load, so a read never
     * sees a file mid-replace.
     */
    private static final Object FILE_LOCK = new Object();

    private static Handler mainHandler;
    /**
     * volatile because it is set from any thread and read on pool threads and the main thread.
     */
    private static volatile ResponseProxy responseProxy;
    private static volatile Context appContext;

    public enum CallbackType {
        NoCache, ForceUpdate
    }

    /** Receives the raw body, or null on failure, on the main thread. */
    public interface StringResponseListener {
        void onResponse(String response);
    }

    /** Called instead of onResponse(String) with the from-cache flag and the failure, if any. */
    public interface AbsStringCallback extends StringResponseListener {
        void onResponse(String response, boolean cache, Throwable exception);
    }

    /** Sees every response body first; returning true swallows it. */
    public static abstract class ResponseProxy {
        public abstract boolean handleResponse(String response, boolean fromMemoryCache, String url);
    }

    public static void setResponseProxy(ResponseProxy proxy) {
        responseProxy = proxy;
    }

    public static void callJSONAPI(Context context, final CallbackType type, String url, RequestParams params,
                                   final StringResponseListener listener) {
        // A null context leaves the previously remembered one in place. Otherwise the application
        // context is kept, so pool threads do not hold an Activity, with a fallback to the given
        // context when getApplicationContext returns null.
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        // Read once here so this request keeps its context even if a later call replaces
        // appContext before the task runs.
        final Context ctx = appContext;
        final String fullUrl = buildUrl(url, params);
        final Handler handler = getMainHandler();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                boolean fromCache = false;
                Throwable error = null;
                try {
                    body = fetch(ctx, fullUrl);
                    // Only network bodies are cached; asset URLs are never stored, so the fallback
                    // below finds nothing for them.
                    if (type == CallbackType.ForceUpdate && !isAsset(fullUrl)) {
                        store(ctx, fullUrl, body);
                    }
                } catch (Throwable e) {
                    Log.w(TAG, "request failed: " + fullUrl + " " + e);
                    error = e;
                    // Only ForceUpdate falls back. A cache hit clears the error, so an
                    // AbsStringCallback sees (cached body, true, null) instead of the failure.
                    if (type == CallbackType.ForceUpdate) {
                        String cached = load(ctx, fullUrl);
                        if (cached != null) {
                            body = cached;
                            fromCache = true;
                            error = null;
                        }
                    }
                }
                final String response = body;
                final boolean cache = fromCache;
                final Throwable failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, response, cache, failure, fullUrl);
                    }
                });
            }
        });
    }

    /** Synchronous GET; call it off the main thread. A non-2xx status throws HttpCodeException. */
    public static String getResponseFrom(final String url) throws IOException {
        // Uses the context remembered from an earlier callJSONAPI; before any such call an asset
        // URL throws FileNotFoundException. Nothing is cached on this path.
        final String body = fetch(appContext, url);
        final ResponseProxy proxy = responseProxy;
        if (proxy != null) {
            // The proxy is told on the main thread after this method may have returned, and its
            // return value is ignored; the caller gets the body either way.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    proxy.handleResponse(body, false, url);
                }
            });
        }
        return body;
    }

    private static void deliver(StringResponseListener listener, String response, boolean fromCache,
                                Throwable error, String url) {
        ResponseProxy proxy = responseProxy;
        // Failures (null body) bypass the proxy and always reach the listener. A proxy returning
        // true stops the listener from being called at all.
        if (response != null && proxy != null && proxy.handleResponse(response, fromCache, url)) {
            return;
        }
        if (listener instanceof AbsStringCallback) {
            ((AbsStringCallback) listener).onResponse(response, fromCache, error);
        } else if (listener != null) {
            listener.onResponse(response);
        }
    }

    private static String buildUrl(String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString();
        if (query.length() == 0) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    private static boolean isAsset(String url) {
        return url.startsWith(ASSET_PREFIX);
    }

    private static String fetch(Context ctx, String url) throws IOException {
        if (isAsset(url)) {
            if (ctx == null) {
                throw new FileNotFoundException("no context to read " + url);
            }
            return readString(ctx.getAssets().open(url.substring(ASSET_PREFIX.length())), "UTF-8");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Every status outside 200–299 throws; the error body is closed unread, so only the
            // code and URL are kept.
            if (code / 100 != 2) {
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    err.close();
                }
                throw new HttpCodeException(code, "HTTP " + code + " for " + url);
            }
            return readString(conn.getInputStream(), charsetOf(conn.getContentType()));
        } finally {
            // Runs on both the success and throwing paths, releasing the connection.
            conn.disconnect();
        }
    }

    private static void store(Context ctx, String url, String body) {
        if (body == null) {
            return;
        }
        // Memory is updated first, so it holds the fresh body even when ctx is null or the file
        // write below fails.
        MEMORY_CACHE.put(url, body);
        if (ctx == null) {
            return;
        }
        synchronized (FILE_LOCK) {
            File dir = new File(ctx.getCacheDir(), CACHE_DIR);
            // If the cache directory cannot be created, the disk copy is skipped without error.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            File file = new File(dir, keyOf(url));
            // Writing to a .tmp sibling and renaming means load sees either the old file or the
            // complete new one. On a failed rename the temp is deleted and the old file stays.
            File tmp = new File(dir, file.getName() + ".tmp");
            OutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Cleared after the explicit close so the finally block does not close the stream
                // a second time.
                out = null;
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                }
            } catch (IOException e) {
                Log.w(TAG, "cache write failed: " + e);
                tmp.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private static String load(Context ctx, String url) {
        String body = MEMORY_CACHE.get(url);
        // A memory hit skips the disk; with no context only memory is consulted.
        if (body != null || ctx == null) {
            return body;
        }
        synchronized (FILE_LOCK) {
            File file = new File(new File(ctx.getCacheDir(), CACHE_DIR), keyOf(url));
            if (!file.isFile()) {
                return null;
            }
            try {
                body = readString(new FileInputStream(file), "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }
        // A disk hit is put back into memory so the next fallback for this URL skips the file.
        MEMORY_CACHE.put(url, body);
        return body;
    }

    private static String keyOf(String url) {
        try {
            // The UTF-8 URL is hashed to 32 lowercase hex characters, which is always a valid file
            // name.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Fallback name is the decimal hashCode, which may carry a leading minus sign.
            return String.valueOf(url.hashCode());
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                // The "charset=" match ignores case and quotes are removed, so "text/json;
                // Charset=\"ISO-8859-1\"" yields ISO-8859-1; without one UTF-8 is used.
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The whole byte stream is decoded at once, so a multibyte character split across two
            // 8 KB reads still decodes correctly.
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * synchronized so concurrent first calls create a single Handler; it is bound to the main
     * looper whatever thread calls this.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
