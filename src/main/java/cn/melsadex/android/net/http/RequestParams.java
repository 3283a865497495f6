/*
 * Collects query parameters in insertion order and renders them as a UTF-8 form-encoded query
 * string. JSONApiHelper.buildUrl appends that string to a GET URL.
 */
package cn.melsadex.android.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Ordered String parameters for a GET query; putting a key again replaces its value. */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * A null key is ignored and a null value removes the key. Re-putting an existing key keeps its
     * first position in the LinkedHashMap.
     */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** The parameters URL-encoded (UTF-8) as "k1=v1&k2=v2". */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example, put("q","a b") then put("n","1") gives "q=a+b&n=1", because URLEncoder
            // writes spaces as '+'.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
