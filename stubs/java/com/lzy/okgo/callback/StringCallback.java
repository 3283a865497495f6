// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: the callback whose
// body is the reply text. Written from the callers.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback implements Callback<String> {

    @Override
    public void onError(Response<String> response) {
        Log.w("OkGo", "request failed: code " + response.code(), response.getException());
    }
}
