// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: a GET whose parameters
// go into the query string. Written from the callers.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public String buildUrl() {
        String query = encodedParams();
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    @Override
    public String method() {
        return "GET";
    }

    @Override
    public String contentType() {
        return null;
    }

    @Override
    public byte[] body() {
        return null;
    }
}
