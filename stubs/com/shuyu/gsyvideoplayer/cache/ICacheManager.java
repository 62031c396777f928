// Stand-in for com.shuyu.gsyvideoplayer.cache.ICacheManager (GSYVideoPlayer, not served): the type of
// the cache class given to CacheFactory. Nothing is cached here.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
