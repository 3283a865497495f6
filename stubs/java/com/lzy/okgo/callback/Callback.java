// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: what a request reports
// to, on the main thread. Written from the callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** A 2xx reply. */
    void onSuccess(Response<T> response);

    /** No reply, or a reply outside 2xx. */
    void onError(Response<T> response);
}
