/*
 * Shows one video title from a site rule: it loads the title's details, lists its episodes,
 * resolves each episode into a playable url, plays it, and records it on the local shelf and read
 * history. onCreate runs initView, then initData, then getRecoList. initData picks the rule and
 * scrapes mBook on a background thread, then setShowData and getEpisodeData run on the UI thread.
 * Episode choice flows through the checked button of rg_episode_view, then getPlayContent (two
 * network calls: a token, then the resolved url), then showVideo. mBook and mUrl are the state
 * these steps share and overwrite as the user moves between episodes, sources and recommendations.
 */
package com.talnodex.yuelai.video.ui

import android.app.Activity
import android.content.res.Configuration
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.danikula.videocache.HttpProxyCacheServer
import com.download.manager.M3u8DownLoadService
import com.download.manager.M3u8DownloadManager
import com.download.manager.listener.DownloadTaskListener
import com.google.android.exoplayer2.SeekParameters
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.bean.VideoLoadBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.adapter.BookShowAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.LoadingDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenSizeUtils
import com.talnodex.yuelai.utils.ShareUtil
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

import java.io.Serializable

import kotlinx.android.synthetic.main.video_details_activity.*

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * 视频详情页
 */
class VideoDetailsActivity : BaseActivity() {
    var TAG = "VideoDetailsActivity"
    /**
     * The title being shown, filled in stages: initView and onActivityResult set name, web_id and
     * chapter_index; the scrape fills the rest; showVideo writes the playing url into
     * chapter_list_url.
     */
    var mBook = BookBean()
    /**
     * Replaced on each getEpisodeData reply; button i in rg_episode_view stands for element i, and
     * the button's tag is read back as that index.
     */
    var mEpisodeList: List<EpisodeBean> = ArrayList()
    /**
     * Backs the recommendation grid; a click on grid position p opens likeDataBean[p].
     */
    private var likeDataBean: List<BookBean>? = null
    private lateinit var likeAdapter: BookShowAdapter
    /**
     * Line count of the full description, measured once while it is 0 and then reused by every
     * later setContentText call.
     */
    private var lineCountContent: Int = 0
    /**
     * Set by initData from mBook.web_id; getDetailsData scrapes with it, so initData must run
     * before getDetailsData.
     */
    lateinit var mRule: WebsiteRuleBean
    /**
     * Toggled on each setContentText call: false means the next call collapses the text to two
     * lines, true means it expands it.
     */
    private var isContentShow = false
    //是否播放中
    private var isPlay: Boolean = false
    /**
     * Holds an episode's page url right after a button is checked, then the resolved play url once
     * getAnalysisData answers; showVideo, the download button and the download callbacks all read
     * it.
     */
    var mUrl = ""
    // The details page the episodes were listed from; showVideo puts the play url in chapter_list_url.
    private var mPageUrl = ""
    private var customDialog: LoadingDialog? = null

    /**
     * SOURCE_CODE is used by both the source picker and the site list; onActivityResult tells
     * their results apart only by whether web_id changed.
     */
    private var SOURCE_CODE = 101
    private var SELECT_VIDEO_CODE = 102

    /**
     * Created in initView with rotation off; onPrepared turns rotation on and the lock listener
     * turns it off while the screen is locked.
     */
    lateinit var orientationUtils: OrientationUtils
    lateinit var gsyVideoOption: GSYVideoOptionBuilder

    /**
     * Taken from ProxyCacheManager's shared instance in initView.
     */
    private var proxyCacheServer: HttpProxyCacheServer? = null
    /**
     * Download callbacks arrive for any task. Most only log, and only when their url or key equals
     * the current mUrl. onLoadTsDuration and onLoadTsProgress write to the record of the url the
     * callback carries, the download's own.
     */
    private val onChildTaskCallBackInfo = object : DownloadTaskListener {
        // The callbacks below that check mUrl compare it with initialUrl here and with key
        // elsewhere, so a task whose key differs from mUrl logs in some callbacks and not in
        // others.
        override fun onDownLoadError(initialUrl: String, key: String, success: Boolean) {
            if (mUrl == initialUrl) {
                LogUtils.log(TAG, "onDownLoadError $success")
            }
        }

        override fun onDownLoadFinish(initialUrl: String, key: String, success: Boolean) {
            if (mUrl == initialUrl) {
                LogUtils.log(TAG, "onDownLoadFinish $success")
            }

        }

        override fun onPauseDownLoad(initialUrl: String, key: String) {
        }

        override fun onLoadTsDuration(initialUrl: String, key: String, duration: Int) {
            LogUtils.log(TAG, " onLoadTsDuration $duration")
            // The record is keyed by the download's url with everything from "?" cut off, the same
            // key showVideo uses to look up a cached file.
            SqlDataUtils.updateFileNUmber(QUtils.cutOutStringByRule(key, "?"), duration)
        }

        override fun onCanPlayProgress(initialUrl: String, key: String, progress: Double) {
            if (mUrl == key) {
                LogUtils.log(TAG, "onCanPlayProgress $progress")
            }
        }

        // Runs for every task, not only the current one, so progress of any download reaches the
        // database and the list screen.
        override fun onLoadTsProgress(initialUrl: String, key: String, progress: Int, secondaryProgress: Double) {
            LogUtils.log(TAG, "onLoadTsProgress $progress")
            try {
                // The returned count is sent on as the video's loadNumber.
                val updateLoadNumber = SqlDataUtils.updateLoadNumber(QUtils.cutOutStringByRule(key, "?"))
                // Nothing is sent when no handler is registered under "download_book"; the
                // database is still updated.
                if (QUtils.handlers["download_book"] != null) {
                    val videoBean = VideoLoadBean()
                    val bundle = Bundle()
                    videoBean.vodNetworkUrl = key
                    videoBean.loadNumber = updateLoadNumber
                    bundle.putSerializable("video", videoBean)
                    val message = Message.obtain()
                    message.what = 3001
                    message.data = bundle
                    val handler: Handler = QUtils.handlers["download_book"]!!
                    handler.sendMessage(message)
                }
            } catch (e: Exception) {
                LogUtils.log(TAG, "更新数据异常")
            }
        }

        override fun onDuration(initialUrl: String, key: String, duration: Double) {
            if (mUrl == key) {
                LogUtils.log(TAG, "onDuration $duration")
            }
        }

        override fun onLoadProgress(initialUrl: String, key: String, progress: Double, secProgress: Double) {
            if (mUrl == key) {
                LogUtils.log(TAG, "onLoadProgress $progress")
            }
        }

        override fun onTSSaveFile(initialUrl: String, key: String, filePath: String) {
            if (mUrl == key) {
                LogUtils.log(TAG, "onTSSaveFile $filePath")
            }
        }

        // For the current url this creates the local record with the title's name, web_id and
        // cover, and keeps the new record's id in mBook.id.
        override fun onM3u8SaveFile(initialUrl: String, key: String, filePath: String, hasError: Boolean) {
            LogUtils.log(TAG, "onM3u8SaveFile $filePath")
            if (mUrl == key) {
                val videoBean = VideoLoadBean()
                videoBean.webId = mBook.web_id
                videoBean.vodName = mBook.name
                videoBean.vodPic = mBook.book_img
                videoBean.vodNetworkUrl = QUtils.cutOutStringByRule(key, "?")
                videoBean.vodUrl = filePath
                mBook.id = SqlDataUtils.addLoadVideo(videoBean)
            } else {
                SqlDataUtils.updateLoadPath(mUrl, filePath)
            }
        }

        override fun onStartLoad(path: String, key: String) {
            LogUtils.log(TAG, "onStartLoad " + path + "   ---   " + key)
        }
    }

    /**
     * 添加服务器书架
     */
    private fun addServiceShelf() {
        // "read" is uploaded on every play; "cases" only when the title is not on the local shelf
        // with read type 3.
        uploadData("read")
        val bookLocal = SqlDataUtils.isBookOnShelf(mBook.name, 3)
        if (!bookLocal) {
            uploadData("cases")
        }
    }


    /**
     * addShelf returning 1 means a new row was added; any other result is reported as already
     * collected and the button is left as it is.
     */
    private fun addShelfCache() {
        // Saved with an empty new_chapter and read type 3, the type every shelf lookup in this
        // activity uses for videos.
        mBook.new_chapter = ""
        mBook.book_read_type = 3
        val dbResult = SqlDataUtils.addShelf(mBook)
        if (dbResult == 1) {
            ToastUtils.showMessage(mActivity, "添加收藏成功！")
            setCollectState(true)
        } else {
            ToastUtils.showMessage(mActivity, "已收藏!")
        }
    }

    /**
     * While the player is in full screen, GSY draws through a separate full-window player, so
     * building options, starting playback and releasing must target that one instead of
     * detail_player.
     */
    private fun getCurPlay(): GSYVideoPlayer {
        return if (detail_player.fullWindowPlayer != null) {
            detail_player.fullWindowPlayer
        } else detail_player
    }

    /**
     * 获取详情页数据
     */
    private fun getDetailsData() {
        // A previous dialog is dismissed first, so a re-run (new source or a recommendation click)
        // doesn't stack two dialogs; setShowData dismisses this one when the scrape is done.
        if (customDialog != null) {
            customDialog?.dismiss()
        }
        customDialog = LoadingDialog(this@VideoDetailsActivity)
        customDialog!!.show()
        try {
            mBook.book_source = mRule.name
            // The scrape fills mBook in place off the UI thread; setShowData and getEpisodeData
            // only read it after it returns, and they run back on the UI thread because they touch
            // views.
            Thread {
                WebDataUtils.getWebDataByRule(mRule, mBook.name, mBook)
                this@VideoDetailsActivity.runOnUiThread {
                    setShowData()
                    getEpisodeData()
                }
            }.start()

        } catch (e: Exception) {
        }

    }

    /**
     * The map is reused across both requests: first only type=vod to get a token, then token and
     * the episode url are added for the analysis call. A failure at either step is only logged, so
     * nothing plays and mUrl keeps the episode page url.
     */
    fun getPlayContent(url: String) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["type"] = "vod"
        RClient.getImpl(mActivity, false).getInitUrl(map, object : ResponseCallBack<AnalysisBean> {
            override fun success(resultBean: AnalysisBean?) {
                // The returned url is stored in the shared module switch before the second request
                // is made.
                QUtils.mModuleSwitch!!.request_url = resultBean!!.url
                LogUtils.log("getPlayContent", "请求地址: " + resultBean.url + "  参数地址：" + url)
                map["token"] = resultBean.token
                map["url"] = url
                RClient.getImpl(mActivity, false).getAnalysisData(map, object : ResponseCallBack<AnalysisBean> {
                    override fun success(resultBean: AnalysisBean?) {
                        LogUtils.log("getPlayContent", "集数地址: " + resultBean!!.url)
                        // mUrl must be set before showVideo, which reads it for the cache lookup,
                        // the player url and chapter_list_url.
                        mUrl = resultBean.url
                        showVideo()
                    }

                    override fun fail(msg: String?) {
                        LogUtils.log("getPlayContent", msg.toString())
                    }
                })
            }

            override fun fail(msg: String?) {
                LogUtils.log("getPlayContent", "解析异常" + msg)
            }
        })
    }

    //获取底部推荐数据
    private fun getRecoList() {
        // Starts empty so a grid click before the reply finds no element rather than null.
        likeDataBean = mutableListOf()
        val params: MutableMap<String, Any> = HashMap()
        gr_layout.numColumns = 4
        // Eight items in four columns fill two rows.
        params["size"] = 8
        RClient.getImpl(this, false).getVideoReco(params, object : ResponseCallBack<BaseBean<BookBean>> {
            override fun success(resultBean: BaseBean<BookBean>?) {
                LogUtils.log("videoDetailsActivity", "推荐数据：" + resultBean)
                likeDataBean = resultBean!!.list
                setRecoData()
            }

            override fun fail(msg: String?) {
                LogUtils.log("videoDetailsActivity", "推荐异常：" + msg)
                no_message.visibility = TextView.GONE
            }
        })
    }

    /**
     * Re-run whenever the title or site changes, which reloads details, episodes and playback from
     * scratch with the rule for the current web_id.
     */
    private fun initData() {
        mRule = CatchUtils.getOneRule(mBook.web_id, "video")
        getDetailsData()
    }

    /**
     * Requires a "name" extra; the `!!` throws if it is absent. web_id and playIndex default to 0,
     * and playIndex becomes chapter_index, the episode getEpisodeData starts on.
     */
    private fun initView() {
        mBook.name = intent.getStringExtra("name")!!
        mBook.web_id = intent.getIntExtra("web_id", 0)
        mBook.chapter_index = intent.getIntExtra("playIndex", 0)
        mBook.book_read_type = 3
        setViewClick()
        // Must run after setContentView, since it binds to detail_player.
        orientationUtils = OrientationUtils(this, detail_player)
        orientationUtils.isEnable = false
        proxyCacheServer = ProxyCacheManager.instance().newProxy(applicationContext)

        FontUtils.setTextBold(tv_video_name)
        FontUtils.setTextBold(tv_source_hint)
        FontUtils.setTextBold(tv_episode_hint)
        FontUtils.setTextBold(tv_pushing_hint)
        val backButton: ImageView = detail_player.backButton
        backButton.visibility = View.GONE

        //点击推荐跳转到当前详情页
        gr_layout.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            LogUtils.log("detailsActivity", "当前点击$position")
            // Only name and web_id are taken from the recommendation; episode 0 is requested and
            // everything else comes from the new scrape.
            val bookGo: BookBean = likeDataBean!![position]
            mBook.name = bookGo.name
            mBook.web_id = bookGo.web_id
            mBook.chapter_index = 0
            initData()
        }

        // This listener is replaced in showVideo by one that also rotates the screen; it only
        // applies until the first video is built.
        detail_player.fullscreenButton.setOnClickListener {
            detail_player.startWindowFullscreen(mActivity, true, true)
        }

        //剧集切换
        rg_episode_view.setOnCheckedChangeListener { group, _ ->
            val activity: Activity = mActivity
            val radioId = group.checkedRadioButtonId
            // The button is looked up through the activity by the group's checked id; -1 after
            // clearCheck finds nothing, so nothing plays.
            val rb = activity.findViewById<RadioButton>(radioId)
            // check() also reports the button it unchecks; only a checked button starts playback.
            if (rb != null && rb.isChecked) {
                mBook.chapter_index = rb.tag as Int
                // The tag is the index set when the buttons were made; chapter_index is updated
                // first so source changes and the episode picker start from this episode.
                mUrl = mEpisodeList[rb.tag as Int].url
                // An episode with an empty url is selected but not played.
                if (mUrl != "") {
                    getPlayContent(mUrl)
                }
            }
        }
        detail_player.extraButton.setOnClickListener { v: View? ->
            LogUtils.log(TAG, "**********************************************")
        }
        // Layout is drawn behind the status bar and stays put when bars show or hide.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * The placeholder image is set at once so the thumbnail has content before Glide answers.
     */
    private fun loadCover(imageView: ImageView, url: String?) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.mipmap.comic_load_bg)
        // frame() is Glide's video frame time in microseconds, so for a video url the cover is the
        // frame at 3 s; on error or while loading the placeholder shows.
        Glide.with(mActivity)
            .setDefaultRequestOptions(RequestOptions().frame(3000000L).centerCrop().error(R.mipmap.comic_load_bg).placeholder(R.mipmap.comic_load_bg))
            .load(url).into(imageView)
    }

    /**
     * Collected disables the button, so a second add can't be tapped; not collected re-enables it.
     */
    private fun setCollectState(isAddShelf: Boolean) {
        if (isAddShelf) {
            add_shelf.text = "已收藏"
            add_shelf.setClickable(false)
            add_shelf.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.icon_video_join), null, null, null)
            add_shelf.setTextColor(getColor(R.color.color_99))
        } else {
            add_shelf.text = "未收藏"
            add_shelf.setClickable(true)
            add_shelf.setTextColor(getColor(R.color.black))
            add_shelf.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.icon_video_no_join), null, null, null)
        }
    }

    /**
     * 底部文字点击事件
     */
    private fun setContentText() {
        if (mBook.name == "") {
            return
        }
        if (TextUtils.isEmpty(mBook.describe)) {
            return
        }
        // Measured with the screen width minus 32 dp, the room the text is laid out in.
        if (lineCountContent == 0) {
            lineCountContent =
                QUtils.getTextViewLines(tv_content, ScreenSizeUtils.getInstance(this).screenWidth - QUtils.dip2px(this, 32f))
        }
        // With two lines or fewer there is nothing to expand, so the arrow is hidden and the text
        // stops taking clicks.
        if (lineCountContent <= 2) {
            tv_content.isFocusable = false
            iv_contentMore.visibility = View.GONE
            tv_content.isEnabled = false
        } else {
            iv_contentMore.visibility = View.VISIBLE
            tv_content.isFocusable = true
            tv_content.isEnabled = true
        }
        // Example: with 6 lines and isContentShow false, this call shows 2 lines with 70 dp left
        // free and sets the flag; the next click shows all 6 with no free width and clears it.
        if (isContentShow) {
            tv_content.maxLines = lineCountContent
            tv_content.minLines = lineCountContent
            tv_content.setEmptyWidth(QUtils.dip2px(this, 0f))
            isContentShow = !isContentShow
            iv_contentMore.setImageDrawable(getDrawable(R.mipmap.icon_down_shown))
        } else {
            tv_content.maxLines = 2
            tv_content.minLines = 2
            tv_content.setEmptyWidth(QUtils.dip2px(this, 70f))
            isContentShow = !isContentShow
            iv_contentMore.setImageDrawable(getDrawable(R.mipmap.icon_down_no_shown))
        }
        tv_content.text = mBook.describe
        tv_content.setAutoText(mBook.describe)
    }

    /**
     * Runs after the scrape, so mBook already holds the site's fields; it refreshes the page text,
     * the collect and download buttons, and closes the loading dialog.
     */
    fun setShowData() {
        val dbBean: BookBean = SqlDataUtils.selectCacheByName(mBook.name, 3)
        // A cached entry for the same name from another site is deleted.
        if (dbBean.web_id != 0 && dbBean.web_id != mBook.web_id) {
            SqlDataUtils.deleteCacheBook(dbBean.id.toInt())
        }
        dbBean.web_id = mBook.web_id
        dbBean.name = mBook.name
        SqlDataUtils.updateShelfById(mBook)
        // Looked up by mUrl, which is still the previous play url here (empty on first open).
        if (SqlDataUtils.selectVidLoad(mUrl)) {
            bt_download.text = "已下载"
            bt_download.setClickable(false)
        } else {
            bt_download.text = "下载"
            bt_download.setClickable(true)
        }
        if (customDialog != null) {
            customDialog?.dismiss()
        }
        // An empty chapter_list_url means the scrape found no episode page; button 1 of the dialog
        // opens the site list, the other closes the activity.
        if (mBook.chapter_list_url == "") {
            GetDialog.commonConfirmPop(this, "获取数据异常", "获取数据失败，请更换其它站源!", object : GetDialog.OnClick {
                override fun click(num: Int) {
                    if (num == 1) {
                        changeSource()
                    } else {
                        finish()
                    }
                }
            })
        }
        tv_video_name.text = mBook.name
        tv_type.text = mBook.book_state + " " + mBook.author + "/" + mBook.classify
        tv_source.text = mBook.book_source
        // Placeholder count until getEpisodeData's reply replaces it.
        tv_episode_num.text = "(共0集)"
        val bookIsNotNull = SqlDataUtils.isBookOnShelf(mBook.name, 3)
        if (bookIsNotNull) {
            setCollectState(true)
        } else {
            setCollectState(false)
        }
        tv_content.text = mBook.describe
        tv_content.setAutoText(mBook.describe)
        // An empty description hides the arrow; otherwise setContentText collapses it to two lines
        // on this first call.
        if (mBook.describe == "") {
            iv_contentMore.visibility = View.GONE
        } else {
            setContentText()
            iv_contentMore.visibility = View.VISIBLE
        }
    }

    /**
     * Every listener is a MyClick, which ends in click() below, where the view id picks the
     * action.
     */
    private fun setViewClick() {
        iv_share.setOnClickListener(MyClick())
        tv_source_hint.setOnClickListener(MyClick())
        tv_content.setOnClickListener(MyClick())
        iv_contentMore.setOnClickListener(MyClick())
        tv_episode_hint.setOnClickListener(MyClick())
        add_shelf.setOnClickListener(MyClick())
        bt_download.setOnClickListener(MyClick())
        tv_video_change_source.setOnClickListener(MyClick())
        iv_return.setOnClickListener(MyClick())
    }

    fun showVideo() {

        // Example: "a.m3u8?k=1" gives "a.m3u8", the same key the download callbacks store, so a
        // finished download is found whatever its query part.
        val cutUrl = QUtils.cutOutStringByRule(mUrl, "?")
        //判断是否有缓存
        var realurl = SqlDataUtils.selectVideoPath(cutUrl)
        // No stored local path means playing from the network url itself.
        if (realurl == "") {
            realurl = mUrl
        }
        LogUtils.log(TAG, "$mUrl   内容加载: $realurl")

        // A new builder each time; build() applies it to the current player, so every episode
        // change rebuilds the player's settings.
        gsyVideoOption = GSYVideoOptionBuilder()
        val imageView = ImageView(this)
        // The cover shows as the thumbnail until playback starts.
        loadCover(imageView, mBook.book_img)
        gsyVideoOption.setIsTouchWiget(true)
            .setThumbImageView(imageView)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(realurl)
            .setShowDragProgressTextOnSeekBar(true)
            .setStartAfterPrepared(true)
            //设置底部播放进度的背景
            .setBottomProgressBarDrawable(this.getDrawable(R.drawable.progressbar_video_buffer))
            //播放进度条的样式
            .setBottomShowProgressBarDrawable(
                this.getDrawable(R.drawable.progressbar_video_buffer),
                this.getDrawable(R.drawable.bg_round_ff2)
            )
            //设置缩小图标
            .setShrinkImageRes(R.mipmap.icon_video_lessen)
            //设置全屏图标
            .setEnlargeImageRes(R.mipmap.icon_video_magnify)
            .setCacheWithPlay(true)
            .setVideoTitle(mBook.name)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    LogUtils.log("VideoDetailsPlay", "加载完成")
                }

                override fun onClickStartError(url: String, vararg objects: Any?) {
                    super.onClickStartError(url, *objects)
                }

                // Rotation and configuration changes are only honored once a video is prepared;
                // isPlay gates onConfigurationChanged.
                override fun onPrepared(url: String, vararg objects: Any?) {
                    LogUtils.log("VideoDetailsPlay", "***** onPrepared **** " + objects[0])
                    super.onPrepared(url, *objects)
                    orientationUtils.setEnable(detail_player.isRotateWithSystem)
                    isPlay = true
                    val gsyVideoManager: GSYVideoViewBridge = detail_player.gsyVideoManager
                    if (gsyVideoManager.player is Exo2PlayerManager) {
                        val player = detail_player.gsyVideoManager.player as Exo2PlayerManager
                        // With NEXT_SYNC, ExoPlayer seeks land on the next sync frame after the
                        // target instead of decoding from the one before it.
                        player.setSeekParameter(SeekParameters.NEXT_SYNC)
                        LogUtils.log("VideoDetailsPlay", "***** setSeekParameter **** ")
                    }
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    LogUtils.log("VideoDetailsPlay", "***** onQuitFullscreen3 **** " + objects[0])
                    if (orientationUtils != null) {
                        orientationUtils.backToProtVideo()
                    }
                }

                override fun onEnterFullscreen(url: String, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    LogUtils.log("VideoDetailsPlay", "***** onEnterFullscreen1 **** " + objects[0])
                }

                override fun onStartPrepared(url: String?, vararg objects: Any?) {
                    super.onStartPrepared(url, *objects)
                }

            })
            .setLockClickListener(object : LockClickListener {
                // A locked screen stops rotation and shows the change-source button; unlocking
                // hides it again.
                override fun onClick(view: View, lock: Boolean) {
                    if (orientationUtils != null) {
                        orientationUtils.setEnable(!lock)
                        if (lock) {
                            tv_video_change_source.visibility = View.VISIBLE
                        } else {
                            tv_video_change_source.visibility = View.GONE
                        }
                    }
                }
            })
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                Debuger.printfLog(
                    " progress $progress secProgress $secProgress currentPosition $currentPosition duration $duration"
                )
            }
            .build(getCurPlay())
        // Replaces the listener from initView: the screen turns to landscape, the full-window
        // player opens, and after layout the change-source button's visibility is flipped.
        detail_player.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            detail_player.startWindowFullscreen(mActivity, true, true)
            tv_video_change_source.post {
                tv_video_change_source.visibility =
                    if (tv_video_change_source.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
        // Started on whichever player is on screen, the same one build() configured.
        getCurPlay().startPlayLogic()
        // From here chapter_list_url holds the play url, not the episode page url; mPageUrl keeps
        // the page url for the source picker and getEpisodeData.
        mBook.chapter_list_url = mUrl
        // Saves the shelf entry and a history entry with the current episode index and url on
        // every play.
        SqlDataUtils.updateShelf(mBook)
        SqlDataUtils.addReadHistory(mBook)
        // Server-side records are only sent for a logged-in user.
        if (QUtils.user.isLogin) {
            addServiceShelf()
        }
    }

    /**
     * The service downloads mUrl; the listener registered in click() for the same url receives its
     * progress.
     */
    private fun startDownLoad() {
        val intent = Intent(mActivity, M3u8DownLoadService::class.java)
        intent.putExtra(M3u8DownLoadService.EXTRA_URL, mUrl)
        startService(intent)
    }

    /**
     * Passes mPageUrl and the current episode index so the picker can offer other lines for the
     * same episode; the result comes back under SOURCE_CODE.
     */
    private fun toActivitySource() {
        val toSource = Intent(this, VideoSourceActivity::class.java)
        toSource.putExtra("name", mBook.name)
        toSource.putExtra("web_id", mBook.web_id)
        toSource.putExtra("url", mPageUrl)
        toSource.putExtra("index", mBook.chapter_index)
        startActivityForResult(toSource, SOURCE_CODE)
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }

    /**
     * The whole episode list is handed over; the picked index comes back as "playIndex" under
     * SELECT_VIDEO_CODE.
     */
    private fun toSelectAnthology() {
        val toSelect = Intent(this, AnthologyActivity::class.java)
        toSelect.putExtra("list", mEpisodeList as Serializable)
        toSelect.putExtra("index", mBook.chapter_index)
        toSelect.putExtra("textHint", tv_type.text.toString())
        startActivityForResult(toSelect, SELECT_VIDEO_CODE)
        overridePendingTransition(R.anim.read_bottom_in, R.anim.read_bottom_out)
    }

    /**
     * Lists other sites for the same name; choosing another site returns a new web_id, which
     * reloads everything in onActivityResult.
     */
    fun changeSource() {
        val changeSource = Intent(this, WebsiteListActivity::class.java)
        changeSource.putExtra("bookName", mBook.name)
        changeSource.putExtra("web_id", mBook.web_id)
        changeSource.putExtra("type", "video")
        startActivityForResult(changeSource, SOURCE_CODE)
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }

    /**
     * view is asserted non-null; the when has no else branch, so an unlisted id does nothing.
     */
    override fun click(view: View?, click: Int) {
        when (view!!.id) {
            R.id.iv_share -> {
                ShareUtil.shareText(this, QUtils.initBean!!.shareText, QUtils.initBean!!.shareUrl)
            }
            R.id.iv_return -> finish()
            R.id.tv_video_change_source -> toActivitySource()
            R.id.add_shelf -> {
                addShelfCache()
            }
            R.id.bt_download -> {
                //开始下载
                M3u8DownloadManager.getInstance().addTaskListener(mUrl, onChildTaskCallBackInfo)
                startDownLoad()
            }
            R.id.iv_contentMore,
            R.id.tv_content
            -> setContentText()
            R.id.tv_source_hint -> {
                LogUtils.log("VideoDetailsActivity", "点击了站源: ")
                changeSource()
            }
            R.id.tv_episode_hint -> toSelectAnthology()
        }
    }

    /**
     * what == 5000 opens the source picker.
     */
    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        if (msg.what == 5000) {
            toActivitySource()
        }
    }

    override fun addHandler(): String {
        return "video_details"
    }

    override fun getStateView(): View? {
        return null
    }

    /**
     * Clears the old buttons and check first, so a reload never mixes two episode lists. Like
     * getPlayContent, it asks for a token first and then the list for mPageUrl; failures only log,
     * leaving the list empty.
     */
    fun getEpisodeData() {
        rg_episode_view.clearCheck()
        rg_episode_view.removeAllViews()
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["type"] = "vod"
        // Taken now: a play that ends before the reply puts its play url in chapter_list_url.
        mPageUrl = mBook.chapter_list_url
        RClient.getImpl(mActivity, false).getInitUrl(map, object : ResponseCallBack<AnalysisBean> {
            override fun success(resultBean: AnalysisBean?) {
                QUtils.mModuleSwitch!!.request_url = resultBean!!.url
                LogUtils.log("getEpisodeData", "请求地址: " + resultBean.url)
                map["token"] = resultBean.token
                map["url"] = mPageUrl
                map["type"] = "vod"
                RClient.getImpl(mActivity, false).getVideoList(map, object : ResponseCallBack<BaseBean<EpisodeBean>> {
                    override fun success(resultBean: BaseBean<EpisodeBean>?) {
                        LogUtils.log("getEpisodeData", resultBean!!.list!!.size.toString())
                        mEpisodeList = (resultBean.list!!)
                        if (mEpisodeList.isNotEmpty()) {
                            // The episode asked for by playIndex (the shelf's position) plays, if the list has it.
                            val playIndex = if (mBook.chapter_index < mEpisodeList.size) mBook.chapter_index else 0
                            for (i in mEpisodeList.indices) {
                                // Buttons are added in list order, so child i of the group is
                                // episode i.
                                ViewUtils.addButtonView(rg_episode_view, i, mEpisodeList[i].name.toString(), 5)
                                if (i == 0) {
                                    LogUtils.log("getEpisodeData", "图片地址: " + mEpisodeList[i].url)
                                }
                            }
                            tv_episode_num.text = "(共" + resultBean.list!!.size + "集)"
                            rg_episode_view.post {
                                // This is posted so the first button is checked after the group
                                // has its children. The child at playIndex exists because playIndex is below the list size.
                                rg_episode_view.check(rg_episode_view.getChildAt(playIndex).id)
                            }
                            no_video_data.visibility = View.GONE
                            LogUtils.log(TAG, "播放地址：" + mEpisodeList[0].url)
                            // The chosen episode's url is resolved here directly as well as through
                            // the check listener.
                            getPlayContent(mEpisodeList[playIndex].url)
                        } else {
                            // An empty list shows the no-data view and nothing plays.
                            no_video_data.visibility = View.VISIBLE
                        }
                    }

                    override fun fail(msg: String?) {
                        LogUtils.log("comicReadActivity", msg.toString())
                    }
                })
            }

            override fun fail(msg: String?) {
                LogUtils.log("comicReadActivity", "解析异常" + msg)
            }
        })
    }

    /**
     * Results are handled only for RESULT_OK; a cancelled picker leaves the current playback
     * alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Same site: the list stays, the returned episode's button is checked and its playUrl
            // is resolved directly after the current player is released. Another site: initData
            // reloads everything for the new web_id, starting at the returned playIndex.
            if (requestCode == SOURCE_CODE) {
                val web_id = data!!.getIntExtra("web_id", 0)
                mBook.chapter_index = data.getIntExtra("playIndex", 0)
                if (web_id == mBook.web_id) {
                    rg_episode_view.post {
                        rg_episode_view.check(rg_episode_view.getChildAt(mBook.chapter_index).id)
                    }
                    val playUrl = data.getStringExtra("playUrl").toString()
                    getCurPlay().release()
                    getPlayContent(playUrl)
                } else {
                    mBook.web_id = web_id
                    initData()
                }
            } else if (requestCode == SELECT_VIDEO_CODE) {
                mBook.chapter_index = data!!.getIntExtra("playIndex", 0)
                // Playback restarts through the check listener, which resolves the chosen
                // episode's url. The check is cleared first, so the episode already checked is
                // reported too.
                detail_player.release()
                rg_episode_view.post {
                    rg_episode_view.clearCheck()
                    rg_episode_view.check(rg_episode_view.getChildAt(mBook.chapter_index).id)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Before the first prepare, isPlay is false and the player is not told about rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPlay) {
            detail_player.onConfigurationChanged(mActivity, newConfig, orientationUtils, true, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_details_activity)
        initView()
        initData()
        getRecoList()
    }

    /**
     * Releases whichever player is on screen; any exception is caught and logged so teardown goes
     * on.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            getCurPlay().release()
        } catch (e: Exception) {
            LogUtils.log(TAG, "")
        }
    }

    /**
     * 设置推荐数据
     */
    fun setRecoData() {
        // Called only on a successful reply; a failed request leaves the grid without an adapter.
        likeAdapter = BookShowAdapter(this, likeDataBean)
        gr_layout.adapter = likeAdapter
        no_message.visibility = View.GONE
    }

    //登录后添加书架数据服务器
    fun uploadData(type: String) {
        // type is "read" or "cases" as sent by addServiceShelf.
        val params: MutableMap<String, Any> = HashMap()
        params["type"] = type
        params["web_id"] = mBook.web_id
        params["book_name"] = mBook.name
        params["book_pic"] = mBook.book_img
        // After showVideo this is the play url, since showVideo overwrites chapter_list_url before
        // calling addServiceShelf.
        params["chapter_url"] = mBook.chapter_list_url
        RClient.getImpl(mActivity, false).getVideoAdd(params, object : ResponseCallBack<VideoBean> {
            override fun fail(msg: String?) {
                LogUtils.log("bookDetailsActivity", "保存异常：" + msg)
            }

            override fun success(resultBean: VideoBean?) {
                LogUtils.log("bookDetailsActivity", "添加书架成功...")
            }
        })
    }
}
