// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: the reply handed to a
// callback. Written from the callers.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    /** The reply body; null when the request failed before a body arrived. */
    public T body() {
        return body;
    }

    /** The HTTP status, or -1 when no reply arrived. */
    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
