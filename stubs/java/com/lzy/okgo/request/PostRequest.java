// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: a POST with a JSON body
// (upJson) or, without one, its parameters as a form body. Written from the callers.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        this.json = jsonObject.toString();
        return this;
    }

    @Override
    public String buildUrl() {
        return url;
    }

    @Override
    public String method() {
        return "POST";
    }

    @Override
    public String contentType() {
        return json != null ? "application/json;charset=utf-8" : "application/x-www-form-urlencoded";
    }

    @Override
    public byte[] body() {
        return (json != null ? json : encodedParams()).getBytes(Charset.forName("UTF-8"));
    }
}
