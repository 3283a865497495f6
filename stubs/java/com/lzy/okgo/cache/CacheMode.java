// Stand-in for OkGo 3.x (com.lzy.okgo), which Maven Central does not serve: the cache modes the
// alarm part names. Written from the callers.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always asks the network. */
    NO_CACHE,
    /** Serves a body of the same URL younger than the request's cacheTime, else asks the network. */
    DEFAULT
}
