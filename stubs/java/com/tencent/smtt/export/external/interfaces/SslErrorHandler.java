// Stand-in for Tencent TBS (the X5 WebView, com.tencent.smtt), which is not served: the answer to an
// SSL error, handed on to the platform's android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }
}
