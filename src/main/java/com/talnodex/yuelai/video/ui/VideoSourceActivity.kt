/*
 * Shows a picker of the sources and episodes available for one video and returns the tapped
 * episode to the caller through setResult. onCreate calls initView before initData: initView reads
 * the web_id, url, name and index extras into mVideo and creates both adapters, and the two
 * loaders then fill those adapters. Episodes come from two chained RClient calls: the first gets a
 * token and a request URL, and the second uses them to fetch the episode list for the chapter URL.
 * Source names come from stored video rules whose website is recorded locally and that have
 * matching entries for the video name.
 */
package com.talnodex.yuelai.video.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.talnodex.yuelai.video.adapter.VideoEpisodeAdapter
import kotlinx.android.synthetic.main.video_source_layout.*

class VideoSourceActivity:BaseActivity() {

    // Backs the spinner and is built in initView, so getSourceData must run after initView or its
    // !! throws.
    private var arr_adapter : ArrayAdapter<String>?= null

    var mAdapter:VideoEpisodeAdapter?=null
    // Null until getVideoList succeeds; the adapter is created with this null value and filled
    // later through setListData.
    var mVideoList:List<EpisodeBean>? = null

    // Replaced in initView just before the adapter wraps it. Names added in getSourceData show up
    // in the spinner only because the adapter holds this same list instance.
    private var data_list: MutableList<String> = ArrayList()
    private var mSpList: MutableList<BookBean> = ArrayList()

    // Filled from the intent extras in initView; both loaders read vod_name and chapter_url from
    // it.
    private var mVideo = VideoBean()

    private var TAG = "VideoSourceActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_source_layout)
        StatusBarUtils.setStatusBar(this,1)
        initView()
        initData()
    }


    /**
     * 获取剧集列表
     */
    private fun getEpisodeData(url:String){
        // The same map is reused. After the first call succeeds, token and url are added, so the
        // list request carries type, token and url.
        val map :MutableMap<String, Any> = mutableMapOf()
        map["type"] = "vod"
        RClient.getImpl(mActivity,false).getInitUrl(map,object : ResponseCallBack<AnalysisBean> {
            override fun success(resultBean: AnalysisBean?) {
                // Saves the returned URL into the shared module switch before the list request is
                // made.
                QUtils.mModuleSwitch!!.request_url = resultBean!!.url
                LogUtils.log("getEpisodeData","请求地址: "+resultBean.url)
                map["token"] = resultBean.token
                map["url"] = url
                RClient.getImpl(mActivity,false).getVideoList(map,object : ResponseCallBack<BaseBean<EpisodeBean>>{
                    override fun success(resultBean: BaseBean<EpisodeBean>?) {
                        LogUtils.log("getEpisodeData",resultBean!!.list!!.size.toString())
                        mVideoList = resultBean.list!!
                        mAdapter!!.setListData(mVideoList!!)
                        mAdapter!!.notifyDataSetChanged()
                        // A list of 12 items makes the label read 共12集.
                        tv_number.text = "共"+resultBean.list!!.size+"集"
                    }
                    override fun fail(msg: String?) {
                        LogUtils.log("comicReadActivity",msg.toString())
                    }
                })
            }
            override fun fail(msg: String?) {
                LogUtils.log("comicReadActivity","解析异常" + msg)
            }
        })
    }


    private fun initData(){
        getSourceData()
        getEpisodeData(mVideo.chapter_url)
    }

    private fun getSourceData(){
        val allRule  = CatchUtils.getAllRule("video")
        // A rule adds its name only if selectWebsite returns nonzero for its url and
        // selectSourceListByName finds at least one entry for this video name and rule id. A rule
        // with a recorded site but zero matches is skipped.
        for (bean in allRule) {
            val isAdd = SqlDataUtils.selectWebsite(bean.url)
            if(isAdd!=0){
                LogUtils.log(TAG,"影视名字："+ mVideo.vod_name + "  站源ID： "+bean.id )
                val search_list = SqlDataUtils.selectSourceListByName(mVideo.vod_name,bean.id,3)
                LogUtils.log(TAG,"站源信息："+ search_list )
                if(search_list.size>0){
                    data_list.add(bean.name)
                }
            }
        }
        arr_adapter!!.notifyDataSetChanged()
    }

    private fun initView(){
        root_layout.setOnClickListener(MyClick())

        mVideo.web_id = intent.getIntExtra("web_id", 0)
        mVideo.chapter_url = intent.getStringExtra("url")!!
        mVideo.vod_name = intent.getStringExtra("name")!!
        mVideo.read_xid = intent.getIntExtra("index", 0)

        // finish() only schedules the close, so execution goes on and initData still runs with the
        // empty name.
        if(mVideo.vod_name == ""){
            finish()
        }

        data_list = ArrayList()
        arr_adapter = ArrayAdapter(this,
            R.layout.item_spinner_tv, data_list)
        spi_source_list.adapter = arr_adapter
        spi_source_list.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LogUtils.log(TAG,"当前选择的: "+spi_source_list.selectedItem)
                // Relies on item_spinner_tv producing a TextView. It recolours the selected item
                // and shows the episode grid again after a spinner click hid it.
                val  tv = view  as TextView
                tv.setTextColor(getColor(R.color.white))
                gr_episode.visibility = View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        mAdapter = VideoEpisodeAdapter(mActivity,mVideoList)
        // Highlights the index extra, which is 0 when it is absent.
        mAdapter!!.setSelected(mVideo.read_xid)
        gr_episode.adapter = mAdapter
        gr_episode.onItemClickListener =object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LogUtils.log(TAG,"当前选择集数："+ mVideoList!![position].name + "  --- " + mVideoList!![position].url)
                val intent = Intent()
                // The result returns web_id unchanged, along with the tapped position and that
                // episode's URL.
                intent.putExtra("web_id",mVideo.web_id)
                intent.putExtra("playIndex",position)
                intent.putExtra("playUrl",mVideoList!![position].url)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        }

    }

    override fun click(v: View?, arg: Int) {
        // Matches ids from com.sjm.baozi.R. Tapping the root closes the screen without a result,
        // and a spinner click hides the grid until an item is selected.
        when(v!!.id){
            com.sjm.baozi.R.id.root_layout->{
                finish()
            }
            com.sjm.baozi.R.id.spi_source_list->{
                gr_episode.visibility = View.GONE
            }
            else->{

            }

        }
    }

    // Returns null, so this screen supplies no state view.
    override fun getStateView(): View? {
        return null
    }
}
