// Stand-in for Tencent TBS (the X5 WebView, com.tencent.smtt), which is not served: an SSL error (the
// platform's android.net.http.SslError).
package com.tencent.smtt.export.external.interfaces;

public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }
}
