// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a vendor jar Maven Central does not serve:
// one piece of recognised text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
