// Stand-in for the AppUpdate library (com.vector.update_app, published on jcenter only, not served): where the
// library's errors are handed.
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
