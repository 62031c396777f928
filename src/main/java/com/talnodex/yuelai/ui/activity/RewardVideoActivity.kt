/*
 * Reward ad screen started with an "adId" string and an int "type" extra. Without adId it shows a
 * toast and finishes; the close view finishes it through click().
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View

import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.ToastUtils

/**
 * 广告页
 */
class RewardVideoActivity : BaseActivity() {
    // 是否加载广告
    private var adLoaded: Boolean = false
    // 启动参数中的 type
    private var mType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_video)
        val adId = intent.getStringExtra("adId")
        // Defaults to 0 when the intent has no "type".
        mType = intent.getIntExtra("type", 0)
        if (adId == null) {
            ToastUtils.showMessage(mActivity, "视频异常")
            finish()
        }
        findViewById<View>(R.id.reward_close).setOnClickListener(MyClick())
    }

    /**
     * Every click, from any view, just finishes the screen and sets no result.
     */
    override fun click(v: View?, arg: Int) {
        // 没有可播放的广告：关闭后不回传 RESULT_OK，阅读页的广告照常显示
        finish()
    }

    override fun getStateView(): View? {
        return null
    }
}
