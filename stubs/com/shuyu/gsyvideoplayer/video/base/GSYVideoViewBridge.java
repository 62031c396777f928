// Stand-in for com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge (GSYVideoPlayer, not served):
// what a player view sees of the shared video manager.
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public interface GSYVideoViewBridge {
    /** The engine of the current video, or null when nothing is prepared. */
    IPlayerManager getPlayer();
}
