// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache, not served). Plain:
// no local proxy is started, so a url is played as it is.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
