/*
 * Plays one stored video in a StandardGSYVideoPlayer view. initView reads the "playId" extra and
 * fetches the record with SqlDataUtils.getVideoLoadById. It hands the record's vodUrl, vodName and
 * vodPic to the player before starting playback. The lifecycle overrides forward pause and resume
 * to the player, drop its callbacks on finish, and release the GSYVideoManager players on destroy.
 */
package com.talnodex.yuelai.video.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class SimplePlayer : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_play)
        initView()
    }

    override fun click(v: View?, arg: Int) {

    }

    override fun getStateView(): View? {
        return null
    }

    private fun initView(){
        val playId = intent.getIntExtra("playId",0)
        // getIntExtra returns the given default 0 when "playId" is missing, so 0 counts as no
        // video.
        if(playId==0){
            ToastUtils.showMessage(mActivity,"影视异常！")
            finish()
        }
        val itemData = SqlDataUtils.getVideoLoadById(playId);
        findViewById<StandardGSYVideoPlayer>(R.id.video_player)
            .setUp(itemData.vodUrl, true, itemData.vodName)
        // 增加封面
        val imageView = ImageView(this)
        // CENTER_CROP fills the player area with the cover and crops whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        QUtils.loadImage(imageView,itemData.vodPic )
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).setThumbImageView(imageView)
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).getTitleTextView().setVisibility(View.VISIBLE)
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).getBackButton().setVisibility(View.VISIBLE)
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).setIsTouchWiget(true)
        // The back button only finishes the activity, and onDestroy then releases playback.
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).getBackButton().setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        // This is called last, so the URL, cover and title are all set before playback starts.
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).startPlayLogic()

        StatusBarUtils.setMode(mActivity,1)
    }

    override fun finish() {
        super.finish()
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).setVideoAllCallBack(null);
    }

    override fun onDestroy() {
        super.onDestroy()
        // releaseAllVideos is called on the shared GSYVideoManager rather than on this activity's
        // player view.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).onVideoResume();
    }
}
