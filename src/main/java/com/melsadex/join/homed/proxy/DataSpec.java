package com.melsadex.join.homed.proxy;

import android.net.Uri;

/**
 * What the proxy's DataSource opens: the upstream URI and where in it to start.
 */
public class DataSpec {
    public Uri uri;
    /** The requested position in seconds (the proxy request's rangeTime), 0 for the start. */
    public long rangeTime;
    /** The upstream offset for rangeTime, from StreamInfo.convertPosition. */
    public long startTime;
}
