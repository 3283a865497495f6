package com.melsadex.join.protocol.chunk;

import android.content.Context;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Typed requests for the API clients: the JSON body of a GET is parsed into the response type
 * and handed to a ResponseCallback.
 */
public class ServiceHelper {

    /**
     * Receives the parsed response, or null with success false when the request or the parsing
     * failed. Callers then check the response's ret.
     */
    public interface ResponseCallback<T> {
        void onResponse(boolean success, T response);
    }

    public static <T> void request(Context ctx, String url, RequestParams params, final Class<T> type,
                                   final ResponseCallback<T> cb) {
        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, url, params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (cb == null) {
                            return;
                        }
                        T result = null;
                        if (response != null) {
                            try {
                                result = new Gson().fromJson(response, type);
                            } catch (JsonParseException e) {
                                result = null;
                            }
                        }
                        cb.onResponse(result != null, result);
                    }
                });
    }
}
