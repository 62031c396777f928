/*
 * Shows a comic as a vertical list of page images, or as the chapter's web page in a WebView when
 * the reading mode is switched. initParameter copies the incoming BookBean into mComicData and
 * mBookData. initData then takes the chapter list from the local cache or from
 * AnalyseComic.getComicDataIndex, and getReadContent loads a chapter's images from SqlDataUtils,
 * or else through the RClient init rule and AnalyseComic. Loaded chapters sit in mComicListData by
 * chapter index with previous/current/next indices, and mReadShowData maps each adapter position
 * to a chapter and page so that setReadMessage can derive now_chapterId and the position label
 * from the top item. Pull-to-refresh, load-more, the seek bar, the arrow buttons and the catalog
 * result all go through setChapterCacheData. Leaving passes through addToShelf, and finish writes
 * the reading record.
 */
package com.talnodex.yuelai.comic.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.ComicReadBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.ReadConfig
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.services.ComicDownloadService
import com.talnodex.yuelai.ui.activity.LoginActivity
import com.talnodex.yuelai.ui.activity.NewWebView
import com.talnodex.yuelai.ui.activity.ReadBookChapterActivity
import com.talnodex.yuelai.ui.activity.RewardVideoActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.DanceProgressView
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.LoadDialogFragment
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.BrightnessUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.StatusBarUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * click(View, Int) is overridden below; its arg is compared with 1 and 2 for the chapter arrows,
 * matching the MyClick(1) and MyClick(2) listeners set in initView.
 */
class ComicReadActivity : BaseActivity() {
    /**
     * The three request codes, together with the literal 2001 and 2002, decide which branch of
     * onActivityResult handles a returning screen.
     */
    val REQUEST_CHANGE_SOURCE = 205
    /**
     * Holds at most one loading fragment, because showLoadDialog dismisses the previous one before
     * it creates a new one.
     */
    private var loadDialog: DialogFragment? = null
    /**
     * zid of the chapter whose next chapter was last preloaded by the scroll listener, so repeated
     * idle scrolls on that chapter do not preload again. setChapterCacheData also skips the cached
     * map and calls getReadContent while now_chapterId equals it.
     */
    private var begin_chapterId = 0
    private var mTop_y = 0
    /**
     * 1-based page inside the current chapter, set by setReadMessage from ComicReadBean.pageIndex.
     * It is saved as page_index by addReadRecord and addToShelf, and sent as chapter_page by
     * uploadData.
     */
    private var now_read_site = 1

    lateinit var anim_bottom_in: Animation
    lateinit var anim_bottom_out: Animation
    lateinit var anim_chapter_in: Animation
    lateinit var anim_chapter_out: Animation
    lateinit var anim_top_in: Animation
    lateinit var anim_top_out: Animation
    var isMenuShow: Boolean = false
    /**
     * Passed to setNight by the night button, and flipped by setNight after every call.
     */
    var isNightMode: Boolean = false
    /**
     * Chapter list whose positions are the chapter indices used everywhere else (now_chapterId,
     * szid/xzid, seek bar progress). initData fills it from the cache, and getBookDir fills it
     * from the network.
     */
    internal var mChapterData: MutableList<Chapter>? = null
    /**
     * Replaced with a new instance, not emptied, when the list must start over: previous chapter,
     * jumps, and ad or VIP results.
     */
    lateinit var mComicAdapter: ComicImgAdapter
    /**
     * Chapter index to ComicBean with its images and neighbour indices. It is created in initView,
     * so initData and everything it calls must run after initView.
     */
    internal var mComicListData: MutableMap<Int, ComicBean>? = null
    /**
     * Rule for the current web_id. addComicmark, updateBookmarkstate, changeSource and uploadData
     * dereference it with !!.
     */
    var mWebRule: WebsiteRuleBean? = null
    /**
     * Index into mChapterData of the chapter on screen. The value -1 makes setChapterCacheData
     * return at once.
     */
    internal var now_chapterId = 0
    /**
     * Set by initSetAd: true when more than 60 seconds have passed since the last recorded ad
     * view.
     */
    var readIsAd = false

    /**
     * Working copy built in initParameter. read_xid is the chapter index to resume and read_page
     * the 1-based page.
     */
    internal var mComicData: ComicBean = ComicBean()
    internal var mBookData = BookBean()

    /**
     * read_type true means the next changeReadPage call switches to the web page. changeReadPage
     * flips it afterwards, so it is false while the web page is shown.
     */
    internal var mConfig = ReadConfig()

    val REQUEST_VIDEO = 204
    val REQUEST_UPDATE_CHAPTER = 206

    /**
     * Adapter position to ComicReadBean(chapter index, name, 1-based page, page count).
     * setReadIndexData appends to it, and it is cleared whenever the adapter is replaced so that
     * positions restart at 0.
     */
    private var mReadShowData: MutableMap<Int, ComicReadBean> = LinkedHashMap()
    /**
     * Position codes sent by ComicImgAdapter: 0 toggles the menu, 1 offers the reward video, 2
     * opens the VIP page or the login screen.
     */
    private var clickAdapter: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            if (position == 0) {
                if (isMenuShow) {
                    hideSetting()
                } else {
                    showSetting()
                }
            } else if (position == 1) {
                showVideoAd()
            } else if (position == 2) {
                // Logged-in users open payurl in NewWebView under request 2002, and others go to
                // LoginActivity under 2001. onActivityResult reloads after either one.
                if (QUtils.user.isLogin) {
                    val bundle = Bundle()
                    bundle.putString("url", mComicData.payurl)
                    bundle.putString("title", "开通VIP")
                    bundle.putString("type", "VIP")
                    val intent = Intent(mActivity, NewWebView::class.java)
                    intent.putExtra("data", bundle)
                    startActivityForResult(intent, 2002)
                } else {
                    val intent = Intent(mActivity, LoginActivity::class.java)
                    startActivityForResult(intent, 2001)
                }
            }
        }
    }
    /**
     * On idle it refreshes the position label and URL, preloads the next chapter, updates the
     * bookmark icon and closes the menu. onScrolled does no work of its own.
     */
    var recyclerScroll: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                try {
                    // setReadMessage resets now_chapterId from the top visible item, so the lines
                    // below act on the chapter actually on screen.
                    setReadMessage(recyclerView)
                    findViewById<TextView>(R.id.comic_read_url).text =
                        mChapterData!!.get(now_chapterId).chapter_url

                    // The !! throws if the current chapter is not in the map. The catch then skips
                    // the preload and the bookmark update, while the menu hiding below the try
                    // still runs.
                    val chapterCacheBean = mComicListData!!.get(now_chapterId)!!
                    LogUtils.debug(
                        "comicread",
                        "预加载--onScrollStateChanged" + now_chapterId + "--------" + chapterCacheBean.zid + "----" + begin_chapterId + "----" + mComicListData!!.get(
                            chapterCacheBean.xzid
                        )
                    )
                    // Example: on chapter 3 with chapter 4 not loaded yet, begin_chapterId becomes
                    // 3 and chapter 4 is loaded into mComicListData. Later idle scrolls on chapter
                    // 3 find zid equal to begin_chapterId and do nothing.
                    if (mComicListData!!.get(chapterCacheBean.xzid) == null) {
                        if (chapterCacheBean.zid != begin_chapterId) {
                            begin_chapterId = chapterCacheBean.zid
                            beganComicData(chapterCacheBean.xzid)
                            //加载下一章节数据
                            LogUtils.debug(
                                "comicread",
                                "加载下一章数据----onScrollStateChanged" + chapterCacheBean.xzid + "----zid--" + chapterCacheBean.zid
                            )
                        }
                    }
                    updateBookmarkstate()
                } catch (e: Exception) {
                    LogUtils.error("onScrollStateChanged", "漫画报错 设置位置异常")
                }
                // Any idle scroll closes an open menu, whether or not the try block succeeded.
                val top_layout = findViewById<ConstraintLayout>(R.id.top_title_layout)
                if (top_layout.visibility == View.VISIBLE) {
                    hideSetting()
                }
            }
        }

        override fun onScrolled(rView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rView, dx, dy)
        }
    }

    /**
     * Pulling at the top shows the previous chapter (operate 1), and loading more at the bottom
     * adds the next chapter (operate 2).
     */
    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onLoadMore() {
            // 加载更多
            LogUtils.debug("comicread", "onLoadMore()--设置章节缓存数据")
            setChapterCacheData(2)
        }

        override fun onRefresh() {
            // 刷新数据
            setChapterCacheData(1)
        }
    }

    /**
     * Writes one row per image, with read_page as the 0-based image index and mid taken from
     * mComicData.id. It then stores the image count, as a string, as the chapter's state.
     */
    internal fun addComicImgCache(images: List<String>, chapter: Chapter) {
        for (i in 0 until images.size) {
            val comicBean = ComicBean()
            comicBean.mid = mComicData.id.toInt()
            comicBean.zid = chapter.id.toInt()
            comicBean.read_page = i
            comicBean.comicPic = images.get(i)

            LogUtils.debug("addComicImgCache", "准备插入漫画图片缓存" + comicBean.toString())
            SqlDataUtils.addComicImg(comicBean)
        }
        SqlDataUtils.updateComicChapterState(chapter.id.toInt(), "" + images.size)
    }

    /**
     * Saves chapter index, chapter name, page and read type 2 (the value also given to
     * isBookOnShelf and selectCacheByName here) to the shelf and to the history. For a logged-in
     * user it uploads a "read" record, plus a "cases" record when the comic is not on the local
     * shelf.
     */
    private fun addReadRecord() {
        mBookData.page_index = now_read_site;
        mBookData.new_chapter = mChapterData!!.get(now_chapterId).name;
        mBookData.chapter_index = now_chapterId;
        mBookData.book_read_type = 2;
        SqlDataUtils.updateShelf(mBookData);
        SqlDataUtils.addReadHistory(mBookData);
        if (QUtils.user.isLogin) {
            uploadData("read")
            if (!SqlDataUtils.isBookOnShelf(mComicData.name, 2)) {
                uploadData("cases")
            }
        }
    }

    /**
     * Sends the comic and its current chapter to the server shelf as type "cases". Both the
     * success and failure callbacks are empty, so the outcome does not affect the UI.
     */
    private fun addServiceShelf() {

        val map: MutableMap<String, Any> = HashMap()
        map["type"] = "cases"
        map["web_id"] = mComicData.web_id
        map["book_name"] = mComicData.name
        map["book_pic"] = mComicData.comicPic
        map["chapter_url"] = mChapterData!!.get(now_chapterId).chapter_url
        map["chapter_name"] = mChapterData!!.get(now_chapterId).name
        RClient.getImpl(mActivity, false).getBookAdd(
            map,
            object : ResponseCallBack<BookBean> {
                override fun fail(msg: String?) {
                }

                override fun success(resultBean: BookBean?) {
                }
            })
    }

    /**
     * 加入书架
     */
    private fun addToShelf(): Boolean {
        // isBookOnShelf(name, 2) returning true means the comic is already shelved, and the
        // caller may leave at once. Otherwise the dialog decides, and both of its buttons finish
        // the activity themselves, so this returns false.
        if (SqlDataUtils.isBookOnShelf(mComicData.name, 2)) {
            return true
        }
        GetDialog.addShelfWindow(
            mActivity,
            mComicData.comicPic,
            object : GetDialog.OnClick {
                override fun click(position: Int) {
                    // Both buttons end the activity. Cancel sets result 2005, the same code the
                    // already-shelved path uses.
                    if (position == 1) {
                        //取消
                        setResult(2005);
                        finish();
                    } else {
                        // The current chapter and page are stored with the shelf entry, so
                        // reopening from the shelf resumes here.
                        mBookData.new_chapter = mChapterData!!.get(now_chapterId).name;
                        mBookData.chapter_index = now_chapterId;
                        mBookData.page_index = now_read_site;
                        mBookData.book_read_type = 2;
                        SqlDataUtils.addShelf(mBookData);
                        ToastUtils.showMessage(mActivity, "加入书架成功！");
                        // The handler registered under "shelf_book", if there is one, receives
                        // message 1000.
                        if (QUtils.handlers.get("shelf_book") != null) {
                            QUtils.handlers.get("shelf_book")!!.sendEmptyMessage(1000)
                        }
                        if (QUtils.user.isLogin) {
                            addServiceShelf()
                        }
                        finish();
                    }
                }
            })
        return false
    }

    /**
     * Loads chapter index into mComicListData without touching the adapter, so scrolling can later
     * append it from memory. The database row is used when it has images; otherwise the chapter is
     * parsed with the init rule URL and its images are cached.
     */
    private fun beganComicData(index: Int) {
        val addBean: ComicBean? = SqlDataUtils.getComicImg(mChapterData!!.get(index).id.toInt())
        if (addBean != null) {
            val imgSize: Int = addBean.image!!.size
            if (imgSize > 0) {
                LogUtils.debug("comicread", "预加载SqlDataUtils----now_chapterId" + now_chapterId + "----index" + index + "----" + addBean.toString());
                addBean.zid = index;
                // Example with 20 chapters: index 5 gives szid 4 and xzid 6, while index 19 gives
                // xzid 20, equal to the size, which setChapterCacheData reads as "no next
                // chapter". Indices 0 and 1 both give szid 0.
                addBean.szid = if (index - 1 > 0) index - 1 else 0;
                addBean.xzid = if (index <= mChapterData!!.size - 1) index + 1 else mChapterData!!.size - 1;
                mComicListData!!.put(index, addBean);
                return;
            }
        }

        val map: MutableMap<String, Any> = java.util.LinkedHashMap()
        map["type"] = "comic"
        // A failed init-rule request is ignored here, so the chapter is simply not preloaded.
        RClient.getImpl(mActivity, false)
            .getInitUrl(map, object : ResponseCallBack<AnalysisBean> {
                override fun fail(msg: String?) {
                }

                override fun success(resultBean: AnalysisBean?) {
                    val rule = resultBean!!

                    // 解析第一章节缓存信息
                    val addBean: ComicBean? =
                        AnalyseComic.getComicData(mChapterData!!.get(index), rule.url)
                    if (addBean != null) {
                        addBean.zid = index;
                        addBean.szid = if (index - 1 > 0) index - 1 else 0;
                        addBean.xzid = if (index <= mChapterData!!.size - 1) index + 1 else mChapterData!!.size - 1;
                        mComicListData!!.put(index, addBean);
                        addComicImgCache(addBean.image!!, mChapterData!!.get(index));
                    }
                }
            })

    }

    /**
     * The web branch loads the current chapter URL, hides the image list, the bottom menu and the
     * bookmark button, and starts the loading animation. The other branch shows the images again.
     * The button label always names the mode a second tap would switch to.
     */
    private fun changeReadPage() {
        if (mConfig.read_type) {
            //网页
            findViewById<TextView>(R.id.comic_web_change).setText("净化")
            findViewById<WebView>(R.id.comic_web_read).visibility = View.VISIBLE
            findViewById<WebView>(R.id.comic_web_read).loadUrl(mChapterData!!.get(now_chapterId).chapter_url)
            findViewById<SCRecyclerView>(R.id.comic_recyclerview).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.bottom_menu_layout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_comicmark).visibility = View.INVISIBLE
            showWebLoading()
        } else {
            findViewById<TextView>(R.id.comic_web_change).setText("网页")
            findViewById<WebView>(R.id.comic_web_read).visibility = View.GONE
            findViewById<SCRecyclerView>(R.id.comic_recyclerview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comicmark).visibility = View.VISIBLE
        }
        // The new value is copied to CatchUtils.readModel, which setComicShowData checks to
        // re-enter web mode for newly loaded chapters.
        mConfig.read_type = !mConfig.read_type
        CatchUtils.readModel = mConfig.read_type
    }

    /**
     * 章节目录
     */
    private fun chapterCatalog() {
        // The catalog gets the current index, and the chosen chapter comes back as "chapter_index"
        // under REQUEST_UPDATE_CHAPTER.
        val intent = Intent(mActivity, ReadBookChapterActivity::class.java)
        mBookData.chapter_index = now_chapterId
        intent.putExtra("data", mBookData)
        intent.putExtra("type", "comic")
        startActivityForResult(intent, REQUEST_UPDATE_CHAPTER)
        overridePendingTransition(R.anim.chapter_in, 0)
        hideSetting()
    }

    internal fun closeDialog() {
        if (loadDialog != null) {
            loadDialog?.dismiss()
        }
    }

    /**
     * Fetches the chapter list on a new thread. On success it replaces mChapterData, sets the seek
     * bar range through post, and, when needBeginRead is true, opens chapter read_xid and records
     * the chapter list URL on the shelf. On failure a dialog offers a retry that calls
     * getBookDir(true) again.
     */
    private fun getBookDir(needBeginRead: Boolean = true) {
        Thread(object : Runnable {
            override fun run() {
                AnalyseComic.getComicDataIndex(
                    mComicData,
                    object : AnalyseComic.ComicChapterCatch {
                        override fun onLoad(data: MutableList<Chapter>?, msg: String?) {
                            if (data != null) {
                                mChapterData = data
                                findViewById<SCRecyclerView>(R.id.comic_recyclerview).post(Runnable {
                                    // The maximum is size - 1, so seek bar progress equals a
                                    // chapter index: 30 chapters give progress 0 to 29.
                                    findViewById<SeekBar>(R.id.comic_seekBar).max = data.size - 1
                                })
                                LogUtils.debug("compared", "获取目录成功......")
                                if (needBeginRead) {
                                    // 开始获取内容信息
                                    getReadContent(mComicData.read_xid)
                                    SqlDataUtils.updateBookShelfUrl(
                                        mComicData.name,
                                        mComicData.chapter_url,
                                        2
                                    )
                                }
                            } else {
                                LogUtils.debug("compared", "获取目录失败")
                                findViewById<SCRecyclerView>(R.id.comic_recyclerview).post(Runnable {
                                    showHintDialog(
                                        msg,
                                        object : ClickCallback {
                                            override fun onClick(center: Boolean) {
                                                loadDialog?.dismiss()
                                                getBookDir(true)
                                                ToastUtils.showMessage(mActivity, "刷新重试")
                                            }
                                        })
                                })
                            }
                        }
                    })
            }
        }).start()
    }

    /**
     * Uses the database images when the index is valid and the chapter has at least one image.
     * Otherwise it requests the init rule, then parses the chapter on a new thread. A failure at
     * either step shows a dialog whose retry repeats the same call with the same toIndex and topY.
     */
    internal fun getReadContent(chapterId: Int, toIndex: Int = 0, topY: Int = 0) {
        if (chapterId < mChapterData!!.size) {
            val comicBean = SqlDataUtils.getComicImg(
                mChapterData!!.get(chapterId).id.toInt()
            )
            val imgSize: Int = comicBean.image!!.size
            if (imgSize > 0) {
                // now_chapterId must be set before setComicShowData, which derives zid, szid and
                // xzid from it.
                now_chapterId = chapterId
                LogUtils.debug("compared", "获取阅读内容信息SqlDataUtils---now_chapterId--" + now_chapterId)
                setComicShowData(comicBean, toIndex, topY);
                findViewById<SCRecyclerView>(R.id.comic_recyclerview).loadMoreComplete()
                findViewById<SCRecyclerView>(R.id.comic_recyclerview).refreshComplete();
                // A chapter of four or fewer images calls setChapterCacheData(2) at once, adding
                // the next chapter without waiting for a load-more.
                if (comicBean.image!!.size <= 4) {
                    setChapterCacheData(2)
                }
                return;
            }
        }
        val map: MutableMap<String, Any> = java.util.LinkedHashMap()
        map["type"] = "comic"
        RClient.getImpl(mActivity, false)
            .getInitUrl(map, object : ResponseCallBack<AnalysisBean> {
                override fun fail(msg: String?) {
                    showHintDialog(msg, object : ClickCallback {
                        override fun onClick(center: Boolean) {
                            loadDialog?.dismiss()
                            getReadContent(chapterId, toIndex, topY)
                            ToastUtils.showMessage(mActivity, "刷新重试")
                        }
                    })
                }

                override fun success(resultBean: AnalysisBean?) {
                    val rule = resultBean!!
                    Thread(object : Runnable {
                        override fun run() {
                            AnalyseComic.getComicData(
                                mChapterData!!.get(chapterId),
                                object : AnalyseComic.ComicCatch {
                                    override fun onLoad(data: ComicBean?, msg: String?) {
                                        if (data != null) {
                                            // 设置显示内容
                                            now_chapterId = chapterId
                                            LogUtils.debug("compared", "设置阅读内容信息--now_chapterId--" + now_chapterId)
                                            setComicShowData(data, toIndex, topY);
                                            val comicBean: ComicBean =
                                                SqlDataUtils.getComicImg(data.id.toInt())
                                            comicBean.image = data.image;
                                            // Stores the fetched image count as the chapter's
                                            // state, the same value addComicImgCache writes.
                                            SqlDataUtils.updateComicChapterState(
                                                data.id.toInt(),
                                                "" + data.image!!.size
                                            );
                                        } else {
                                            findViewById<SCRecyclerView>(R.id.comic_recyclerview).post(
                                                Runnable {
                                                    showHintDialog(
                                                        msg,
                                                        object : ClickCallback {
                                                            override fun onClick(center: Boolean) {
                                                                loadDialog?.dismiss()
                                                                getReadContent(chapterId, toIndex, topY)
                                                                ToastUtils.showMessage(mActivity, "刷新重试")
                                                            }
                                                        })
                                                }
                                            )
                                        }
                                    }
                                },
                                mComicData,
                                rule
                            )
                        }
                    }).start()
                }
            })

    }

    /**
     * Reverses showLoadDialog: the root layout becomes visible again and the loading fragment is
     * dismissed.
     */
    private fun hideLoadDialog() {
        val root_layout = findViewById<ConstraintLayout>(R.id.root_layout)
        root_layout.visibility = View.VISIBLE
        if (loadDialog != null) {
            loadDialog?.dismiss()
        }
    }

    // hideSetting and showSetting keep isMenuShow, so every way of hiding the menu (tap, scroll,
    // catalog, back) leaves it in step.
    internal fun hideSetting() {
        isMenuShow = false
        val top_layout = findViewById<ConstraintLayout>(R.id.top_title_layout)
        if (top_layout.visibility == View.VISIBLE) {
            top_layout.startAnimation(anim_top_out)
            top_layout.visibility = View.GONE
        }
        val bottom_layout = findViewById<ConstraintLayout>(R.id.bottom_menu_layout)
        if (bottom_layout.visibility == View.VISIBLE) {
            bottom_layout.startAnimation(anim_bottom_out)
            bottom_layout.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.comic_tv_night).visibility = View.GONE
        StatusBarUtils.setStatusBarMode(mActivity, 1)
    }


    /**
     * Runs at start and again after ad, login, VIP and source-change results. A cached chapter
     * list is reused only when the cache row exists (id not 0) and its web_id matches the current
     * one; otherwise the list is fetched, and on an empty cached list as well.
     */
    private fun initData() {
        initParameter()
        mChapterData = ArrayList()
        mWebRule = CatchUtils.getOneRule(mComicData.web_id, "comic")
        //获取数据库中章节缓存
        val cacheBook = SqlDataUtils.selectCacheByName(mComicData.name, 2)
        if (cacheBook.id
                .toInt() != 0 && cacheBook.web_id.equals(mBookData.web_id)
        ) {
            mChapterData = SqlDataUtils.selectChapterCacheList(cacheBook.id.toInt())
            findViewById<SeekBar>(R.id.comic_seekBar).progress = mComicData.read_xid
            findViewById<SeekBar>(R.id.comic_seekBar).max = mChapterData!!.size - 1
        }
        if (mChapterData!!.size == 0) {
            getBookDir()
        } else {
            // Using the cache row id as the comic id makes addComicImgCache store image rows under
            // that id.
            mComicData.id = cacheBook.id
            findViewById<TextView>(R.id.comic_read_url).text =
                mChapterData!!.get(now_chapterId).chapter_url
            // read_page is the 1-based page number; its list position is one less.
            getReadContent(mComicData.read_xid, mComicData.read_page - 1, 0)
        }
        QUtils.user.vip
        // The listener acts only when the thumb is released. Out-of-range progress snaps back to
        // now_chapterId with a toast, and a different chapter is loaded as the current one
        // (operate 3).
        findViewById<SeekBar>(R.id.comic_seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (findViewById<SeekBar>(R.id.comic_seekBar).progress > mChapterData!!.size - 1) {
                    findViewById<SeekBar>(R.id.comic_seekBar).progress = now_chapterId
                    ToastUtils.showMessage(mActivity, "数据异常,拖动失败")
                } else if (findViewById<SeekBar>(R.id.comic_seekBar).progress != now_chapterId) {
                    now_chapterId = findViewById<SeekBar>(R.id.comic_seekBar).progress
                    this@ComicReadActivity.showLoadDialog()
                    setChapterCacheData(3)
                    LogUtils.debug(
                        "comicread",
                        "跳转------------------" + findViewById<SeekBar>(R.id.comic_seekBar).progress + "----------" + now_chapterId
                    )
                }
            }
        })
    }

    /**
     * Reads the "comic" extra as a BookBean; the cast fails if the extra is absent. read_xid and
     * read_page come from chapter_index and page_index.
     */
    internal fun initParameter() {
        mBookData = intent.getSerializableExtra("comic") as BookBean
        mComicData.web_id = mBookData.web_id
        mComicData.name = mBookData.name
        mComicData.comicPic = mBookData.book_img
        mComicData.read_xid = mBookData.chapter_index
        mComicData.read_page = mBookData.page_index
        mComicData.chapter_url = mBookData.chapter_list_url
        LogUtils.debug("comicReadActivity", "漫画阅读器接收：" + mBookData.toString())
    }


    /**
     * Compares the current time in seconds with CatchUtils.getAdTime, which REQUEST_VIDEO results
     * set through lookAdTime. Example: an ad watched 30 seconds ago hides the ad frame, the cancel
     * button and the ad view, while 61 seconds or more leaves them and sets readIsAd. Any
     * exception is only printed.
     */
    private fun initSetAd() {
        try {
            val lookLast: Long = CatchUtils.getAdTime()
            val now: Long = Date().time / 1000
            if (now - lookLast > 60) {
                readIsAd = true;
                Handler().postDelayed({ }, 2000)
            } else {
                readIsAd = false;
                findViewById<FrameLayout>(R.id.comic_layout_adv).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel_ad).visibility = View.GONE
                findViewById<View>(R.id.ad_view).visibility = View.GONE
            }
        } catch (e: Exception) {
            println("广告信息异常")
        }
    }

    /**
     * Must run before initData: it creates mComicListData and mComicAdapter and sets the lateinit
     * animations that showSetting and hideSetting use. The loading fragment is shown first and
     * stays until a chapter is displayed.
     */
    private fun initView() {
        showLoadDialog()

        findViewById<TextView>(R.id.comic_tv_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.comic_tv_direct).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.comic_tv_night).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.comic_tv_setting).setOnClickListener(MyClick())
        findViewById<ConstraintLayout>(R.id.root_layout).setOnClickListener(MyClick())
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_cancel_ad).setOnClickListener(MyClick())
        findViewById<View>(R.id.ad_view).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.comic_web_change).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_comicmark).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_comic_change_source).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.comic_tv_load).setOnClickListener(MyClick())

        findViewById<ImageView>(R.id.iv_top_chapter).setOnClickListener(MyClick(1))
        findViewById<ImageView>(R.id.iv_down_chapter).setOnClickListener(MyClick(2))
        findViewById<ImageView>(R.id.iv_down_chapter).setOnClickListener(MyClick(2))

        anim_top_in = AnimationUtils.loadAnimation(this, R.anim.read_top_in)
        anim_top_out = AnimationUtils.loadAnimation(this, R.anim.read_top_out)
        anim_bottom_in = AnimationUtils.loadAnimation(this, R.anim.read_bottom_in)
        anim_bottom_out = AnimationUtils.loadAnimation(this, R.anim.read_bottom_out)
        anim_chapter_in = AnimationUtils.loadAnimation(this, R.anim.chapter_in)
        anim_chapter_out = AnimationUtils.loadAnimation(this, R.anim.chapter_out)

        findViewById<TextView>(R.id.comic_read_site).background =
            QUtils.getGradientDrawable(this, 12, R.color.btransparent80)
        findViewById<TextView>(R.id.comic_web_change).background =
            QUtils.getGradientDrawable(this, 2, R.color.color_67)
        findViewById<TextView>(R.id.comic_read_url).background =
            QUtils.getGradientDrawable(this, 2, R.color.color_3a3)
        findViewById<TextView>(R.id.tv_cancel_ad).background =
            QUtils.getGradientDrawable(mActivity, 15, R.color.btransparent50)
        findViewById<LinearLayout>(R.id.chapter_change_layout).background =
            QUtils.getGradientDrawable(mActivity, 5, R.color.transparent50)
        findViewById<TextView>(R.id.tv_time).background =
            QUtils.getGradientDrawable(this, 12, R.color.btransparent80)

        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        // The list is set up for pull-to-refresh and load-more, which reach loadingListener.
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setPullRefreshEnabled(true)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setLoadingMoreEnabled(true)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).setLayoutManager(layoutManager)
        mComicListData = LinkedHashMap<Int, ComicBean>()
        mComicAdapter = ComicImgAdapter(mActivity, mBookData, null, clickAdapter)
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).adapter = mComicAdapter
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).addOnScrollListener(recyclerScroll)
        StatusBarUtils.initStatusBar(mActivity)
        //暗度栏状态
        StatusBarUtils.setStatusBarMode(mActivity, 1)

        setWebView()
    }


    /**
     * Waits 500 ms for the adapter to lay out before scrolling position index to topY pixels from
     * the top; index 0 needs no scroll. The loading fragment is hidden after 1000 ms, so the list
     * appears after the jump.
     */
    private fun readToSite(index: Int, topY: Int) {
        findViewById<SCRecyclerView>(R.id.comic_recyclerview).postDelayed({
            if (index > 0) {
                val layoutManager: LinearLayoutManager = findViewById<SCRecyclerView>(R.id.comic_recyclerview).getLayoutManager() as LinearLayoutManager;
                layoutManager.scrollToPositionWithOffset(index, topY)
            }
        }, 500)

        findViewById<SCRecyclerView>(R.id.comic_recyclerview).postDelayed({
            hideLoadDialog()
        }, 1000)
    }

    /**
     * 去广告
     */
    private fun removeAd() {
        GetDialog.commonConfirmPop(
            mActivity,
            "去广告",
            "看一条小视频，" + QUtils.initBean!!.adsTime / 60 + "分钟无广告打扰",
            object : GetDialog.OnClick {
                override fun click(position: Int) {
                }
            }
        )
    }

    /**
     * 设置章节缓存数据
     * @param operate 1 上一章   2   下一章   3   当前章节
     */
    internal fun setChapterCacheData(operate: Int) {
        // Chooses a target from the cached neighbours of now_chapterId: operate 1 takes szid, 2
        // takes xzid, and 3 keeps now_chapterId. For operate 1 and 2 the !! throws if the current
        // chapter is not in mComicListData.
        if (now_chapterId == -1) {
            return
        }
        var chapterId: Int = now_chapterId
        val chapterCacheBean = mComicListData!!.get(now_chapterId)
        LogUtils.debug("comicread", "设置章节缓存数据---now_chapterId" + now_chapterId + "----" + chapterCacheBean);
        chapterId = when (operate) {
            1 -> {
                ///上一章
                chapterCacheBean!!.szid
            }
            2 -> {//下一章
                // An xzid equal to the list size marks the last chapter and becomes 0, which ends
                // below with the "no next chapter" toast.
                if (chapterCacheBean!!.xzid == mChapterData!!.size) 0 else chapterCacheBean.xzid
            }
            else -> {
                now_chapterId
            }
        }

        LogUtils.debug(
            "comicread",
            "设置章节缓存数据---" + operate.toString() + "----" + chapterId.toString() + "----" + mChapterData!!.size
        );
        var msg: String = ""
        // For operate 1 or 2, a target of 0 stops here with a toast and no load. With operate 3,
        // index 0 is loaded normally.
        if (chapterId == 0 && operate != 3) {
            if (operate == 1) {
                msg = "已经是第一话了"
            } else if (operate == 2) {
                msg = "没有下一话了"
            } else {
                msg = "章节数据异常"
            }
        } else {
            // Previous and jump start a fresh adapter and position map, so the chosen chapter is
            // shown alone from its first page. Next keeps both, so its pages follow the current
            // ones.
            if (operate == 1 || operate == 3) {
                mComicAdapter = ComicImgAdapter(mActivity, mBookData, null, clickAdapter)
                findViewById<SCRecyclerView>(R.id.comic_recyclerview).adapter = mComicAdapter
                mReadShowData.clear()
            }
            // A chapter missing from the map, or a current chapter equal to begin_chapterId, is
            // loaded through getReadContent. That call ends the refresh and load-more indicators
            // itself on its database path, hence the return.
            if (mComicListData!!.get(chapterId) == null || (now_chapterId == begin_chapterId)) {
                getReadContent(chapterId, 0, 0)
                return
            } else {
                var comicBean: ComicBean = mComicListData!!.get(chapterId)!!
                now_chapterId = chapterId
                mComicAdapter.setList(comicBean.image!!, mBookData)
                mComicAdapter.notifyDataSetChanged()
                // The new pages are numbered after the positions already in mReadShowData, so
                // setReadMessage can map them back to this chapter.
                setReadIndexData(comicBean)
                findViewById<SCRecyclerView>(R.id.comic_recyclerview).post(object : Runnable {
                    override fun run() {
                        // 设置阅读位置信息
                        setReadMessage(findViewById<SCRecyclerView>(R.id.comic_recyclerview))
                    }
                })
                hideLoadDialog()
                LogUtils.debug("comicread", "设置章节缓存数据---chapterId--" + chapterId + "---now_chapterId--" + now_chapterId + "----" + comicBean.image!!.toString());
            }
        }

        if (msg != "") {
            ToastUtils.showMessage(mActivity, msg)
        }
        // Ends the pull or load-more indicator for the cached and toast paths. A jump (3) has none
        // to end.
        if (operate == 1) {
            findViewById<SCRecyclerView>(R.id.comic_recyclerview).refreshComplete()
        } else if (operate == 2) {
            findViewById<SCRecyclerView>(R.id.comic_recyclerview).loadMoreComplete()
        }
    }

    /**
     * 设置展示内容
     */
    internal fun setComicShowData(comic: ComicBean, toIndex: Int = 0, topY: Int = 0) {
        //缓存说明：
        //szid 上一章   zid  当前章节    xzid 下一章
        comic.zid = now_chapterId
        comic.szid = if (now_chapterId - 1 > 0) now_chapterId - 1 else 0
        comic.xzid = if (now_chapterId <= mChapterData!!.size - 1) now_chapterId + 1 else mChapterData!!.size - 1

        mComicListData!!.put(now_chapterId, comic)
        mComicAdapter.setList(comic.image!!, mBookData)

        LogUtils.debug(
            "comicread",
            "设置显示内容----now_chapterId--" + now_chapterId + "----" + comic.zid + "---" + comic.szid + "---" + comic.xzid
        )

        try {
            findViewById<SCRecyclerView>(R.id.comic_recyclerview).postDelayed(object : Runnable {
                override fun run() {
                    LogUtils.debug("comicread", "postDelayed..setReadMessage")
                    // 设置阅读位置信息
                    setReadMessage(findViewById<SCRecyclerView>(R.id.comic_recyclerview))
                }
            }, 1000)
        } catch (e: java.lang.Exception) {
            LogUtils.error("comicRead", "设置阅读位置异常")
        }
        // readModel false means the web page was the last mode chosen. Forcing read_type to true
        // makes changeReadPage take its web branch and load this chapter's URL, and the flag ends
        // false again.
        if (!CatchUtils.readModel) {
            mConfig.read_type = true;
            changeReadPage()
        }
        // 设置当前阅读信息
        setReadIndexData(comic)
        // With a saved page the list is scrolled and readToSite hides the loading fragment later;
        // otherwise it is hidden at once.
        if (toIndex > 0) {
            try {
                readToSite(toIndex, topY)
            } catch (e: Exception) {
                LogUtils.debug("ComicReadActivity", "滑动异常...")
            }
        } else {
            hideLoadDialog()
        }
    }

    /**
     * 设置夜间模式
     */
    private fun setNight(isNight: Boolean) {
        // Passing true sets the daytime icon and brightness 80; false sets the night icon and
        // brightness 40.
        if (isNight) {
            findViewById<ImageView>(R.id.comic_tv_night).setImageResource(R.mipmap.icon_daytime)
            BrightnessUtils.setBrightness(mActivity, 80)
        } else {
            findViewById<ImageView>(R.id.comic_tv_night).setImageResource(R.mipmap.icon_night)
            BrightnessUtils.setBrightness(mActivity, 40)
        }
        // isNightMode is flipped after each call. The click handler passes its current value, so
        // the icon and brightness alternate.
        isNightMode = !isNightMode
    }

    /**
     * Example: with 12 positions already recorded, a chapter of 8 images adds keys 12 to 19 as
     * pages 1 to 8 of 8. The chapter index comes from data.zid, so zid must already be set.
     */
    private fun setReadIndexData(data: ComicBean) {
        var index = mReadShowData.size
        for (i in 0 until data.image!!.size) {
            LogUtils.debug("11111111", "图片信息： " + data.zid + "----" + i + "----" + index)
            mReadShowData.put(
                index + i,
                ComicReadBean(data.zid, data.name, i + 1, data.image!!.size)
            )
        }
    }


    /**
     * 设置阅读信息
     */
    private fun setReadMessage(recyclerView: RecyclerView) {
        var msg = ""
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val itemView: View? = recyclerView.getChildAt(0)
        if (itemView != null) {
            val pos: Int = layoutManager.getPosition(itemView)
            val readBean = mReadShowData.get(pos)
            if (readBean != null) {
                now_chapterId = readBean.chapterId
                findViewById<SeekBar>(R.id.comic_seekBar).progress = now_chapterId
                val chapter_name = mChapterData!!.get(now_chapterId).name
                val page_index = readBean.pageIndex
                val page_size = readBean.chapterNum
                now_read_site = page_index
                msg = chapter_name + " - " + page_index + "/" + page_size
                findViewById<TextView>(R.id.comic_read_site).setText(msg)
                LogUtils.debug(
                    "comicread",
                    "设置阅读位置信息----now_chapterId---" + now_chapterId + "----" + pos.toString() + "----" + mReadShowData.size.toString() + "----" + readBean.toString()
                )
            }
            val calendar: Calendar = Calendar.getInstance()
            // Hours and minutes are concatenated unpadded, so 09:05 shows as "9:5".
            findViewById<TextView>(R.id.tv_time).setText("" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE))

        }
    }

    /**
     * The web mode allows mixed content on Android 5.0 and later, runs JavaScript with DOM
     * storage, and shows pages in a single column. The loading animation stops in onPageFinished.
     */
    private fun setWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.comic_web_read).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        var webSetting = findViewById<WebView>(R.id.comic_web_read).settings
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.javaScriptEnabled = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.blockNetworkImage = false
        webSetting.domStorageEnabled = true
        findViewById<WebView>(R.id.comic_web_read).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.comic_web_read).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.comic_web_read).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.comic_web_read).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
                findViewById<DanceProgressView>(R.id.layout_load).visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // http and https links stay in this WebView; for any other scheme true is
                // returned, so the WebView does not load it.
                return !(url.startsWith("http:") || url.startsWith("https:"))
            }
        }
    }

    /**
     * 提示窗：显示 msg（为空时显示默认提示），点确定后回调 callback
     */
    private fun showHintDialog(msg: String?, callback: ClickCallback) {
        GetDialog.IsOperation(mActivity, "提示", msg ?: "获取数据失败，请刷新重试", object : GetDialog.OnClick {
            override fun click(position: Int) {
                callback.onClick(true)
            }
        })
    }

    /**
     * Started by the web branch of changeReadPage and stopped in onPageFinished.
     */
    private fun showWebLoading() {
        findViewById<DanceProgressView>(R.id.layout_load).playAnimation()
    }

    /**
     * Hides the whole reader under a full-screen LoadDialogFragment. hideLoadDialog reverses both
     * steps and is reached from setComicShowData, readToSite and the cached branch of
     * setChapterCacheData.
     */
    internal fun showLoadDialog() {
        val root_layout = findViewById<ConstraintLayout>(R.id.root_layout)
        root_layout.visibility = View.GONE
        if (loadDialog != null) {
            loadDialog?.dismiss()
        }
        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        loadDialog!!.show(supportFragmentManager, "")
    }

    /**
     * Slides both menu bars in and shows the night button. The decor flags lay the content out
     * full screen with sticky immersive behaviour.
     */
    private fun showSetting() {
        isMenuShow = true
        val top_layout =
            findViewById<ConstraintLayout>(R.id.top_title_layout)
        top_layout.startAnimation(anim_top_in)
        val bottom_layout =
            findViewById<ConstraintLayout>(R.id.bottom_menu_layout)
        bottom_layout.startAnimation(anim_bottom_in)

        top_layout.visibility = View.VISIBLE
        bottom_layout.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.comic_tv_night).visibility = View.VISIBLE
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Confirming (position 1) opens RewardVideoActivity with the incentive app id. A RESULT_OK
     * return is handled under REQUEST_VIDEO.
     */
    private fun showVideoAd() {
        GetDialog.commonConfirmPop(
            mActivity,
            "去广告",
            "看一条小视频，" + QUtils.initBean!!.adsTime / 60 + "分钟无广告打扰",
            object : GetDialog.OnClick {
                override fun click(position: Int) {
                    if (position == 1) {
                        val intent = Intent(mActivity, RewardVideoActivity::class.java)
                        intent.putExtra("adId", QUtils.initBean!!.adsList!!.incentive!!.appid);
                        startActivityForResult(intent, REQUEST_VIDEO)
                    }
                }
            })
    }

    /**
     * Writes every chapter, with its position as c_index, under cache row b_id. Each chapter id is
     * replaced by the returned row id, so later getComicImg lookups by chapter id use these ids.
     */
    fun addCacheChapter(b_id: Int) {
        for (i in 0 until mChapterData!!.size) {
            val chapter: Chapter = mChapterData!!.get(i)

            val chapterBean = ChapterCacheBean()
            chapterBean.b_id = b_id
            chapterBean.url = chapter.chapter_url
            chapterBean.c_name = chapter.name
            chapterBean.c_index = i
            var id = SqlDataUtils.addCacheList(chapterBean)
            mChapterData!!.get(i).id = id

        }

    }

    /**
     * 加入书签
     */
    fun addComicmark() {
        LogUtils.debug("comicReadActivity","当前章节下标$now_chapterId")
        val bookBean = BookBean()
        bookBean.chapter_index = now_chapterId
        bookBean.web_url = mWebRule!!.url
        bookBean.name = mComicData.name
        bookBean.new_chapter = mChapterData!!.get(now_chapterId).name
        if (SqlDataUtils.selectBookmarkByName(bookBean)) {
            //有书签
            if (SqlDataUtils.deleteBookmark(bookBean)) {
                ToastUtils.showMessage(mActivity, "删除书签成功!")
                findViewById<TextView>(R.id.tv_comicmark).setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        R.mipmap.icon_bookmark_add
                    ), null, null, null
                )
            }
        } else {
            //没书签
            if (SqlDataUtils.addBookmark(bookBean)) {
                ToastUtils.showMessage(mActivity, "添加书签成功!")
                findViewById<TextView>(R.id.tv_comicmark).setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(
                        R.mipmap.icon_bookmark_minus
                    ), null, null, null
                )
            }
        }
    }

    /**
     * Passes the comic name and the current site id. The chosen site returns under
     * REQUEST_CHANGE_SOURCE.
     */
    fun changeSource() {

        val intent = Intent(mActivity, WebsiteListActivity::class.java)
        intent.putExtra("bookName", mComicData.name)
        intent.putExtra("web_id", mWebRule!!.id)
        intent.putExtra("type", "comic")
        startActivityForResult(intent, REQUEST_CHANGE_SOURCE)
        overridePendingTransition(R.anim.chapter_in, 0)
    }

    /**
     * The whole dispatch is wrapped, so a failure in any action (for example a null mWebRule) is
     * only logged.
     */
    override fun click(v: View?, arg: Int) {

        try {
            when (v!!.getId()) {
                R.id.ad_view -> removeAd()
                R.id.iv_top_chapter, R.id.iv_down_chapter -> {
                    //章节调整
                    if (arg == 1) {
                        now_chapterId--
                        if (now_chapterId < 0) {
                            ToastUtils.showMessage(mActivity, "已经是第一话了")
                            now_chapterId = 0
                        }
                    } else if (arg == 2) {
                        if (now_chapterId < mChapterData!!.size - 1) {
                            now_chapterId++
                        } else {
                            now_chapterId = mChapterData!!.size - 1
                            ToastUtils.showMessage(mActivity, "已经是最后一话了")
                        }
                    }
                    mComicData.read_xid = now_chapterId
                    showLoadDialog()
                    setChapterCacheData(3)
                }
                // Tapping the list or the root layout toggles the menu.
                R.id.comic_recyclerview, R.id.root_layout -> {
                    if (isMenuShow) {
                        hideSetting()
                    } else {
                        showSetting()
                    }
                }
                R.id.comic_tv_back -> {
                    // True means the comic is already shelved, so the activity ends with result
                    // 2005. Otherwise the shelf dialog ends it.
                    if (addToShelf()) {
                        setResult(2005);
                        finish();
                    }
                }
                R.id.comic_tv_direct -> {
                    //目录
                    chapterCatalog()
                }
                R.id.comic_tv_night -> {
                    //夜间模式
                    setNight(isNightMode)
                }
                R.id.tv_cancel_ad -> removeAd()
                R.id.comic_web_change -> changeReadPage()
                R.id.comic_tv_load -> {
                    // Starts ComicDownloadService with only the comic name.
                    val loadService = Intent(mActivity, ComicDownloadService::class.java)
                    ToastUtils.showMessage(mActivity, "已经添加到下载列表");
                    loadService.putExtra("name", mComicData.name)
                    startService(loadService)
                }
                R.id.tv_comicmark -> addComicmark()
                R.id.tv_comic_change_source -> changeSource()
            }
        } catch (e: java.lang.Exception) {
            LogUtils.debug("comicReadActivity", "漫画阅读器点击异常$e")
        }
    }

    /**
     * The reading record is written after super.finish. Any exception, such as an empty chapter
     * list, is swallowed so that leaving cannot fail.
     */
    override fun finish() {
        super.finish()
        try {
            addReadRecord();
        } catch (e: java.lang.Exception) {

        }
    }

    override fun getStateView(): View? {
        return null
    }

    /**
     * Only RESULT_OK returns are handled; a cancelled screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VIDEO) {
                ToastUtils.showMessage(mActivity, "看视频完成~!")
                // The watch time is stored in seconds, the unit initSetAd compares against.
                CatchUtils.lookAdTime(Date().time / 1000)
                mComicAdapter = ComicImgAdapter(mActivity, mBookData, null, clickAdapter)
                mComicAdapter.showAd = false
                findViewById<SCRecyclerView>(R.id.comic_recyclerview).setAdapter(mComicAdapter)
                findViewById<FrameLayout>(R.id.comic_layout_adv).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cancel_ad).visibility = View.GONE
                hideSetting()
                initData()

            } else if (requestCode == 2001 || requestCode == 2002) {
                // After login (2001) ads are removed only for vip == 1, and after the VIP page
                // (2002) always. The data is reloaded in both cases.
                if (QUtils.user.vip == 1 || requestCode == 2002) {
                    mComicAdapter =
                        ComicImgAdapter(mActivity, mBookData, null, clickAdapter)
                    findViewById<SCRecyclerView>(R.id.comic_recyclerview).setAdapter(mComicAdapter)
                    mComicAdapter.showAd = false
                }
                hideSetting()
                initData()

            } else if (requestCode == REQUEST_UPDATE_CHAPTER) {
                // The catalog is expected to return "chapter_index"; if it is absent the reader
                // jumps to chapter 0.
                var chapterIndex: Int = data!!.getIntExtra("chapter_index", 0);
                LogUtils.debug("bookRead", "获取到的下标：" + chapterIndex)
                mComicData.read_xid = chapterIndex;
                now_chapterId = chapterIndex
                showLoadDialog()
                setChapterCacheData(3)
            } else if (requestCode == REQUEST_CHANGE_SOURCE) {
                GetDialog.commonConfirmPop(
                    mActivity,
                    "切换站源",
                    "切换站源将清空缓存！",
                    object : GetDialog.OnClick {
                        override fun click(position: Int) {
                            // Position 0 cancels the change, and web_id 0 means no site was
                            // chosen.
                            if (position == 0) {
                                return
                            }
                            if (data!!.getIntExtra("web_id", 0) == 0) {
                                return
                            }

                            showLoadDialog()

                            val web_id = data.getIntExtra("web_id", 0)
                            val data_url = data.getStringExtra("web_url")
                            mWebRule = CatchUtils.getOneRule(web_id, "comic")
                            mBookData.web_id = web_id
                            mBookData.web_url = data_url?:""
                            mBookData.book_source = mWebRule!!.name
                            // The chapter list URL is cleared together with the in-memory chapter
                            // list, the chapters' pages, the page positions and the adapter pages
                            // before initData reloads.
                            mBookData.chapter_list_url = ""
                            mChapterData?.clear()
                            mComicListData?.clear()
                            mReadShowData.clear()
                            mComicAdapter.mData!!.clear()
                            initData()
                            ToastUtils.showMessage(mActivity, "更换到" + mWebRule!!.name)
                        }

                    })
            }
        }
    }

    /**
     * initView must precede initData (see initView). The menu is shown at start, and the ad check
     * runs only for vip == 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cartoon_read_activity)
        initView()
        initData()
        isMenuShow = true;
        showSetting();
        if (QUtils.user.vip == 0) {
            //未开通VIP
            initSetAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                //后退
                if (isMenuShow) {
                    // With the menu open, back only hides it. Otherwise true consumes back while
                    // the shelf dialog is shown.
                    hideSetting()
                    return true
                } else {
                    // True lets the default back handling end the activity. Otherwise back is
                    // consumed while the shelf dialog decides.
                    return if (addToShelf()) {
                        super.onKeyDown(keyCode, event)
                    } else {
                        true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Uses the same key as addComicmark. It runs after every successful idle scroll, so the icon
     * follows the chapter on screen.
     */
    fun updateBookmarkstate() {
        val bookBean = BookBean()
        bookBean.chapter_index = now_chapterId
        bookBean.web_url = mWebRule!!.url
        bookBean.name = mComicData.name
        if (SqlDataUtils.selectBookmarkByName(bookBean)) {
            //有书签
            findViewById<TextView>(R.id.tv_comicmark).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(
                    R.mipmap.icon_bookmark_minus
                ), null, null, null
            )
        } else {
            //无书签
            findViewById<TextView>(R.id.tv_comicmark).setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(
                    R.mipmap.icon_bookmark_add
                ), null, null, null
            )
        }

    }


    /**
     * 上传修改记录
     */
    fun uploadData(type: String) {

        val map: MutableMap<String, Any> = HashMap()
        map["type"] = type
        map["web_id"] = mWebRule!!.id
        map["comic_name"] = mComicData.name
        map["comic_pic"] = mComicData.comicPic
        map["chapter_url"] = mComicData.chapter_url
        map["chapter_name"] = mChapterData!!.get(now_chapterId).name
        map["chapter_xid"] = now_chapterId
        map["chapter_page"] = now_read_site
        RClient.getImpl(mActivity, false).getComicAdd(
            map,
            object : ResponseCallBack<ComicBean> {
                override fun fail(msg: String?) {
                }

                override fun success(
                    resultBean: ComicBean?
                ) {
                }
            })
    }


}
