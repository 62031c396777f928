/*
 * Shows the episode list passed in the intent as a grid, highlights the episode now playing, and
 * hands the tapped position back to the caller. initView reads the "list", "index" and "textHint"
 * extras and builds the adapter in its type 1 style. A tap on a cell sets RESULT_OK with
 * "playIndex" and finishes. A tap on the root layout or the title hint finishes without setting a
 * result.
 */
package com.talnodex.yuelai.video.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.MyGridView
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.video.adapter.VideoEpisodeAdapter
import com.sjm.baozi.R

class AnthologyActivity : BaseActivity()  {
    //视频集数
    private var mVideoList: List<EpisodeBean>? = null;
    //播放的集数
    private var readIndex = 0;

    private var TAG = "AnthologyActivity"

    private var mAdapter:VideoEpisodeAdapter? = null

    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            R.id.root_layout ->{
                this.finish()
            }
            R.id.tv_title_hint ->{
                this.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.talnodex.yuelai.R.layout.activity_video_anthology)
        initView()
    }

    override fun getStateView(): View? {
        return null
    }

    fun initView(){
        // The caller must put a serializable list under "list". The grid and the click handler
        // both index this same list.
        mVideoList = intent.getSerializableExtra("list") as MutableList<EpisodeBean>
        readIndex = intent.getIntExtra("index",0)
        val textHint = intent.getStringExtra("textHint")
        findViewById<ConstraintLayout>(com.talnodex.yuelai.R.id.root_layout).setOnClickListener(MyClick())
        findViewById<TextView>(com.talnodex.yuelai.R.id.tv_title_hint).setOnClickListener(MyClick())

        mAdapter = VideoEpisodeAdapter(
            context = mActivity,
            mList = mVideoList,
            type = 1
        )
        // This is set before the adapter is attached, so the first draw already highlights the
        // current episode.
        mAdapter!!.setSelected(readIndex)
        findViewById<MyGridView>(com.talnodex.yuelai.R.id.gr_anthology).adapter = mAdapter
        findViewById<TextView>(com.talnodex.yuelai.R.id.video_describe).text = textHint



        // 章节列表
        findViewById<MyGridView>(com.talnodex.yuelai.R.id.gr_anthology).onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                LogUtils.log(TAG,"当前选择集数："+mVideoList!![position].name+"  --- "+mVideoList!![position].url)

                val intent: Intent = Intent()
                // Rows follow the list order, so position is the episode's index in the list the
                // caller sent.
                intent.putExtra("playIndex", position);
                // setResult has to come before finish for the caller to receive the result.
                setResult(Activity.RESULT_OK, intent)
                finish()

            }
        }

    }
}
