// Stand-in for tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager (GSYVideoPlayer's exo2 module, not
// served): only named as the cache class in MyApplication; it caches nothing.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class ExoPlayerCacheManager implements ICacheManager {
}
