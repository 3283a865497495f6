/*
 * Sends a POST whose body an HttpEntity writes, in two ways: on a three-thread pool with the
 * outcome posted to the main thread, or on the calling thread with the body returned. Both go
 * through execute, which sets the content type and, when the entity reports a length, fixed-length
 * streaming. execute reads the reply from the error stream for statuses of 400 and up and from the
 * normal stream otherwise. A non-2xx status becomes an HttpCodeException, and the async path still
 * passes any received body to onFailure.
 */
package cn.melsadex.android.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.melsadex.android.net.cache.HttpCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** POSTs an org.apache.http entity through HttpURLConnection. */
public class HttpRequester {
    private static final int TIMEOUT_MS = 10000;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static Handler mainHandler;

    public HttpRequester() {
    }

    /**
     * Posts on a worker thread and reports on the main thread: onSuccess(body) for a 2xx status,
     * otherwise onFailure(error, body), where body is null when nothing was received.
     */
    public void post(Context context, final String url, final HttpEntity entity, final String contentType,
                     final HttpResponseListener listener) {
        // Taken on the calling thread; the Handler is tied to the main looper, so callbacks land
        // there whoever calls.
        final Handler handler = getMainHandler();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    Result result = execute(url, entity, contentType);
                    body = result.body;
                    // 3xx counts as failure too; for example a 304 gives onFailure with an
                    // HttpCodeException whose code() is 304.
                    if (result.code / 100 != 2) {
                        error = new HttpCodeException(result.code, "HTTP " + result.code + " for " + url);
                    }
                } catch (Throwable e) {
                    // Any Throwable, including runtime errors from a bad URL, is turned into an
                    // onFailure call.
                    error = e;
                }
                final String content = body;
                final Throwable failure = error;
                // Without a listener the request is still sent and its result dropped.
                if (listener == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(content);
                        } else {
                            listener.onFailure(failure, content);
                        }
                    }
                });
            }
        });
    }

    /** Posts on the calling thread and returns the body; a non-2xx status throws HttpCodeException. */
    public String post(String url, HttpEntity entity) throws Exception {
        // The Content-Type comes from the entity's own header; with no entity or header, none is
        // set.
        Header header = entity == null ? null : entity.getContentType();
        Result result = execute(url, entity, header == null ? null : header.getValue());
        if (result.code / 100 != 2) {
            throw new HttpCodeException(result.code, "HTTP " + result.code + " for " + url);
        }
        return result.body;
    }

    private static Result execute(String url, HttpEntity entity, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // A negative length means the entity does not know its size, so the connection stays
            // in its default mode.
            if (entity != null && entity.getContentLength() >= 0) {
                conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            }
            OutputStream out = conn.getOutputStream();
            try {
                if (entity != null) {
                    entity.writeTo(out);
                }
                out.flush();
            } finally {
                out.close();
            }
            Result result = new Result();
            result.code = conn.getResponseCode();
            // getErrorStream may return null, and then the body is null.
            InputStream in = result.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.body = in == null ? null : readString(in, charsetOf(conn.getContentType()));
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Takes the value of a case-insensitive "charset=" part with quotes removed, defaulting to
     * UTF-8, the same rule JSONApiHelper uses.
     */
    static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    return p.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Reads to end of stream in 8 KB chunks, decodes once, and closes the stream even when reading
     * throws.
     */
    static String readString(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Status code and decoded body of one exchange; body is null when no stream was available.
     */
    private static class Result {
        int code;
        String body;
    }
}
