package com.melsadex.join.homed.listener.api;

/**
 * Carries a server answer whose ret is not 0 (its ret and ret_msg) from ApiCallback into onError.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
