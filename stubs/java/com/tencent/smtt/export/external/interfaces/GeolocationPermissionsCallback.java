// Stand-in for Tencent TBS (the X5 WebView, com.tencent.smtt), which is not served: the answer to a
// page's location request, handed on to the platform's GeolocationPermissions.Callback.
package com.tencent.smtt.export.external.interfaces;

import android.webkit.GeolocationPermissions;

public class GeolocationPermissionsCallback {
    private final GeolocationPermissions.Callback callback;

    public GeolocationPermissionsCallback(GeolocationPermissions.Callback callback) {
        this.callback = callback;
    }

    public void invoke(String origin, boolean allow, boolean retain) {
        callback.invoke(origin, allow, retain);
    }
}
