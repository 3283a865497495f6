/*
 * Reports whether the device has a connected network, using the application-wide MobileApplication
 * instance, and turns the query part of a URL into a key-value map.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    /**
     * test if network is available
     * @return available
     */
    public static boolean isNetworkAvailable() {
        // Reads the static application instance, so that instance must be set before this is
        // called.
        ConnectivityManager cm = (ConnectivityManager) MobileApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // All three checks must pass, and a missing active network yields false.
        return (info != null && info.isConnected() && info.isAvailable());
    }

    private static String extractQuery(String url) {
        String trimUrl = url.trim();
        // Splits on a literal question mark and keeps only the text between the first and second
        // '?', so "a?x=1?y" gives "x=1".
        String[] ttUrl = trimUrl.split("[?]");
        String request = null;
        if(trimUrl.length() > 1 && ttUrl.length > 1 && ttUrl[1] != null)
            request = ttUrl[1];
        return request;
    }
    
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        String request = extractQuery(url);
        
        // A URL with no '?' or nothing after it, such as "a?", returns an empty map rather than
        // null.
        if (request == null) return params;
        
        String split[] = request.split("[&]");
        
        // "k=v=w" stores only "v", a bare "k" maps to "", empty segments from "&&" are skipped,
        // and a repeated key keeps its last value.
        for (String str : split) {
            String[] ssplit = str.split("[=]");
            if (ssplit.length > 1)
                params.put(ssplit[0], ssplit[1]);
            else if (!"".equals(ssplit[0]))
                params.put(ssplit[0], "");
        }
        return params;
    }

    public static boolean isDisabled() {
        return false;
    }
    
}
