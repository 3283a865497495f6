package com.melsadex.join.homed.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The proxy's HTTP source: opens the upstream stream of a DataSpec and reads its body. A spec with
 * a start offset asks the upstream for the rest of the stream from there (Range: bytes=start-).
 * open may be called again to restart at another spec; close may come from another thread and
 * ends a read in progress.
 */
public class DataSource {
    private volatile HttpURLConnection connection;
    private volatile InputStream input;
    private volatile String uri;

    public void open(DataSpec spec) throws IOException {
        close();
        uri = spec.uri.toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        if (spec.startTime > 0) {
            conn.setRequestProperty("Range", "bytes=" + spec.startTime + "-");
        }
        connection = conn;
        input = conn.getInputStream();
    }

    /**
     * -1 at the end of the stream, or when nothing is open.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        InputStream in = input;
        return in == null ? -1 : in.read(buffer, offset, length);
    }

    public void close() throws IOException {
        HttpURLConnection conn = connection;
        InputStream in = input;
        connection = null;
        input = null;
        if (conn != null) {
            conn.disconnect();
        }
        if (in != null) {
            in.close();
        }
    }

    /**
     * The upstream's HTTP status, -1 when nothing is open.
     */
    public int getResponseCode() {
        HttpURLConnection conn = connection;
        try {
            return conn == null ? -1 : conn.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The URI last opened, null before the first open.
     */
    public String getUri() {
        return uri;
    }

    public void connect() {
        HttpURLConnection conn = connection;
        try {
            if (conn != null) {
                conn.connect();
            }
        } catch (IOException e) {
            // a failed connection shows as no headers
        }
    }

    /**
     * The upstream's response headers, names in lower case.
     */
    public Map<String, List<String>> getResponseHeaders() {
        HttpURLConnection conn = connection;
        if (conn == null) {
            return null;
        }
        Map<String, List<String>> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                headers.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
            }
        }
        return headers;
    }
}
