// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a vendor jar Maven Central does not serve:
// the recogniser's callbacks the app uses.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
