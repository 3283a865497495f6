// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a vendor jar Maven Central does not serve:
// an error of a recognition session.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
