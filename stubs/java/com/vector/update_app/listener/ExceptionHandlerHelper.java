// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): holds the
// ExceptionHandler the last built UpdateAppManager was given.
package com.vector.update_app.listener;

public class ExceptionHandlerHelper {
    private static ExceptionHandler handler;

    public static void init(ExceptionHandler exceptionHandler) {
        handler = exceptionHandler;
    }

    public static ExceptionHandler getInstance() {
        return handler;
    }
}
