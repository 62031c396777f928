// Stand-in for com.shuyu.gsyvideoplayer.GSYVideoManager (GSYVideoPlayer, not served): the one shared
// video manager. It holds the engine of the video being played, made by PlayerFactory.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

public class GSYVideoManager implements GSYVideoViewBridge {
    private static GSYVideoManager instance;
    private IPlayerManager player;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Releases the engine of whatever video is playing. */
    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    /** Replaces the engine with a new one for url. */
    public synchronized void prepare(Context context, String url) {
        releaseMediaPlayer();
        player = PlayerFactory.getPlayManager();
        if (player != null) {
            player.initVideoPlayer(context, url);
        }
    }

    public synchronized void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public synchronized IPlayerManager getPlayer() {
        return player;
    }
}
