// Stand-in for com.shuyu.gsyvideoplayer.cache.ProxyCacheManager (GSYVideoPlayer, not served): hands
// out the plain HttpProxyCacheServer stand-in.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * Each newProxy call builds a fresh server from the application context.
 */
public class ProxyCacheManager implements ICacheManager {
    private static ProxyCacheManager instance;

    public static synchronized ProxyCacheManager instance() {
        if (instance == null) {
            instance = new ProxyCacheManager();
        }
        return instance;
    }

    public HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context.getApplicationContext());
    }
}
