/*
 * Sends a POST through a new HttpRequester on every call, labelling the body as text/html whatever
 * it contains. The response goes to the given listener.
 */
package com.melsadex.join.homed.mobile.log;

import android.content.Context;

import cn.melsadex.android.net.http.HttpRequester;
import cn.melsadex.android.net.http.HttpResponseListener;

import org.apache.http.entity.StringEntity;

public class HttpPoster {
    public static void post(Context context, String url, StringEntity okHash, HttpResponseListener listener) {
        HttpRequester requester = new HttpRequester();
        requester.post(context, url, okHash, "text/html", listener);
    }
}
