// Stand-in for the Tencent QQ open SDK's com.tencent.connect.auth.QQToken (the SDK is not served):
// the token of the QQ sign-in, which never happens here.
package com.tencent.connect.auth;

public class QQToken {
    /** null: nobody is signed in with QQ. */
    public String getOpenId() {
        return null;
    }
}
