// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a vendor jar Maven Central does not serve:
// the recogniser. No speech service is reachable, so each session ends in onError (no speech).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    /** The SDK's "no speech heard" error code. */
    public static final int ERROR_NO_MATCH = 10118;

    public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
        return new SpeechRecognizer();
    }

    /**
     * A session setting, such as "result_type" ("plain" for the words themselves). No session
     * here yields words, so no setting changes what it reports.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(ERROR_NO_MATCH, "您好像没有说话哦"));
            }
        });
        return 0;
    }
}
