// Stand-in for tv.danmaku.ijk.media.exo2.Exo2PlayerManager (GSYVideoPlayer's exo2 module, not
// served): an engine that keeps its url and seek setting and decodes nothing.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;

import com.google.android.exoplayer2.SeekParameters;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
    private String url;
    private SeekParameters seekParameters;

    @Override
    public void initVideoPlayer(Context context, String url) {
        this.url = url;
    }

    public void setSeekParameter(SeekParameters seekParameters) {
        this.seekParameters = seekParameters;
    }

    @Override
    public void release() {
        url = null;
    }
}
