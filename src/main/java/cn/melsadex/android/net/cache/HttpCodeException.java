package cn.melsadex.android.net.cache;

import java.io.IOException;

/** A request was answered with a non-2xx HTTP status. */
public class HttpCodeException extends IOException {
    private final int code;

    public HttpCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
