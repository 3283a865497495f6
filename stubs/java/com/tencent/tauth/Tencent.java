// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served). A
// share and sign-in service, so a plain stand-in: nobody is signed in with QQ, the QQ app is never
// there, so shares end in onError, and no activity result is QQ's.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    private static void notInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }
}
