package cn.melsadex.android.net.http;

/**
 * Result of an HttpRequester.post, called on the main thread. By default onSuccess hands the body
 * on to onResponse and onFailure hands on null, so a caller may override either style.
 */
public class HttpResponseListener {

    public void onSuccess(String content) {
        onResponse(content);
    }

    public void onFailure(Throwable error, String content) {
        onResponse(null);
    }

    public void onResponse(String content) {
    }
}
