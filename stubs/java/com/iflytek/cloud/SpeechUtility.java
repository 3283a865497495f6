// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), a vendor jar Maven Central does not serve:
// the SDK's set-up call. There is no speech service here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
