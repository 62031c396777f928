/*
 * Shows the chapter list of a book or comic passed in by intent, then opens the matching reader
 * when a row is tapped. Chapters cached in the local database are shown first. A background thread
 * then fetches the chapter list page with the site rule and appends only entries beyond the cached
 * count, saving them to the cache when the book has a cache record. mChapterList is shared by the
 * adapter, the tap handler and the vertical seek bar. The seek bar and the RecyclerView drive each
 * other: scrolling sets the bar's progress, and moving the bar scrolls the list unless the user is
 * dragging it.
 */
package com.talnodex.yuelai.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.ui.adapter.ChapterAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.LoadingDialog
import com.talnodex.yuelai.ui.view.VerticalSeekBar
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils

class ChapterDirActivity : BaseActivity() {
    var hyperspaceJumpAnimation: Animation? = null
    private var adapter: ChapterAdapter? = null
    var mData: BookBean? = null
    private var customDialog: LoadingDialog? = null
    private var mType = ""
    var mChapterList: MutableList<Chapter> = ArrayList()
    var update_index = 0
    /**
     * Stays true from the start of a drag until the list is idle again, including any fling. While
     * it is true, progress changes made by onScrolled do not scroll the list back.
     */
    private var mListSlide = false
    var recyclerScroll: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    LogUtils.log("recyclerScroll", "滑动开始.........")
                    mListSlide = true
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    LogUtils.log("recyclerScroll", "滑动结束.........")
                    mListSlide = false
                }
            }
        }

        // Progress falls as the list moves down. With 100 chapters and mItemNum 9, a first visible
        // row of 0 gives 91, the bar's maximum. A first visible row of 91 gives 0.
        override fun onScrolled(rView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rView, dx, dy)
            val layoutManager = rView.layoutManager as LinearLayoutManager?
            val firstVisibleView: View? = rView.getChildAt(0)
            if (firstVisibleView != null) {
                val mCurrentIndex = layoutManager!!.getPosition(firstVisibleView)
                val verSeek = findViewById<VerticalSeekBar>(R.id.verSeek)
                verSeek.progress = mChapterList.size - mCurrentIndex - mItemNum
            }
        }
    }
    /**
     * This is the last visible position measured after the first layout in setChapterData, and it
     * stays 0 until then. Subtracting it from the chapter count keeps the final screenful from
     * needing its own seek range.
     */
    private var mItemNum = 0
    private val itemClick: OnRecyclerViewIndexClick = object : OnRecyclerViewIndexClick {
        override fun click(position: Int, pay: Int) {
            LogUtils.log("chapter_dir", mChapterList[position].toString())
            var index = position
            val chapter_tv_sort = findViewById<TextView>(R.id.chapter_tv_sort)
            // The label text doubles as the sort state. Outside "顺序" the shown order is reversed,
            // so the tapped row maps back to list position size - position - 1. With 50 chapters, row
            // 0 opens chapter 49.
            if (chapter_tv_sort.text != "顺序") {
                index = mChapterList.size - index - 1
            }
            if (mType == "book") {
                // This assigns the activity's own intent property before launching. The tapped
                // chapter's index and full URL are written into mData, which goes along as the
                // extra.
                intent = Intent(mActivity, BookReadActivity::class.java)
                mData!!.chapter_index = index
                // The stored chapter_url is relative, so the site's base web_url is prefixed here.
                mData!!.chapter_url = mData!!.web_url + mChapterList[index].chapter_url
                intent.putExtra("book", mData)
            } else if (mType == "comic") {
                intent = Intent(mActivity, ComicReadActivity::class.java)
                mData!!.chapter_index = index
                mData!!.chapter_url = mData!!.web_url + mChapterList[index].chapter_url
                intent.putExtra("comic", mData!!)
            }
            startActivity(intent)
        }
    }

    private fun initView() {
        val top_title = findViewById<TextView>(R.id.top_title)
        top_title.text = mData!!.name
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<LinearLayout>(R.id.chapter_layout_sort).setOnClickListener(MyClick())
        // The adapter starts with no list. setChapterData supplies one once cached or fetched
        // chapters exist.
        adapter = ChapterAdapter(this, null, itemClick)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val mItemDecoration = LinearLayoutDecoration(
            QUtils.dip2px(mActivity, 10f),
            true
        )
        findViewById<RecyclerView>(R.id.chapter_rv).addItemDecoration(mItemDecoration)
        findViewById<RecyclerView>(R.id.chapter_rv).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.chapter_rv).adapter = adapter
        findViewById<RecyclerView>(R.id.chapter_rv)
            .addOnScrollListener(recyclerScroll)
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation)
        findViewById<ImageView>(R.id.iv_load)
            .startAnimation(hyperspaceJumpAnimation)
        // The chapter load is started before the seek bar listener is attached. The seek bar setup
        // in setChapterData runs only from posted callbacks, so the listener is already in place
        // by then.
        getChapterData()
        findViewById<VerticalSeekBar>(R.id.verSeek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This is the inverse of the mapping in onScrolled. With 100 chapters and mItemNum
                // 9, a progress of 91 scrolls to row 0 and a progress of 0 scrolls to row 91.
                val mIndex = mChapterList.size - progress - mItemNum
                LogUtils.log("chapterDir", "当前滑动位置$mIndex")
                if (!mListSlide) {
                    val layoutManager =
                        findViewById<RecyclerView>(R.id.chapter_rv).layoutManager as LinearLayoutManager?
                    layoutManager!!.scrollToPositionWithOffset(mIndex, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Any dialog already showing is dismissed first, so at most one stays on screen. An empty text
     * uses the dialog's default constructor.
     */
    fun showDialog(text: String = "") {
        if (customDialog != null) customDialog!!.dismiss()
        customDialog = if (text == "") {
            LoadingDialog(mActivity)
        } else {
            LoadingDialog(mActivity, text)
        }
        customDialog!!.show()
    }

    /**
     * The sort label is flipped together with the adapter's order. itemClick reads that same label
     * to turn a tapped row back into a list index.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.chapter_layout_sort -> {
                val chapter_tv_sort = findViewById<TextView>(R.id.chapter_tv_sort)
                if (chapter_tv_sort.text.toString() == "顺序") {
                    chapter_tv_sort.text = "倒序"
                    adapter!!.setSort(false)
                } else {
                    chapter_tv_sort.text = "顺序"
                    adapter!!.setSort(true)
                }
            }

            com.sjm.baozi.R.id.top_back -> finish()
        }
    }

    /**
     * Loads the site rule for the current type. The cached chapters are shown at once, and the
     * list is then refreshed from the network on a worker thread.
     */
    fun getChapterData() {
        var mRule: WebsiteRuleBean? = null
        if (mType == "book") {
            mRule = CatchUtils.getOneRule(mData!!.web_id, "book")
        } else if (mType == "comic") {
            mRule = CatchUtils.getOneRule(mData!!.web_id, "comic")
        }
        //获取历史记录
        val cacheBean = SqlDataUtils.selectCacheByName(mData!!.name)
        // A cache id of 0 means the book has no cache record. In that case the in-memory list is
        // kept, and fetched chapters are not written to the database.
        mData!!.id = cacheBean.id
        if (cacheBean.id.toInt() != 0) mChapterList =
            SqlDataUtils.selectChapterCacheList(cacheBean.id.toInt())
        // Cached chapters appear before the network request returns.
        if (mChapterList.size > 0) setChapterData()
        val finalMRule = mRule
        Thread {
            //章节列表数据
            try {
                LogUtils.log("chapter_list_url", mData!!.chapter_list_url.toString())
                //获取接口响应
                val elements =
                    WebDataUtils.setHttpHeader(
                        mData!!.chapter_list_url,
                        finalMRule!!.header!!,
                        finalMRule.chapter_list_rule
                    )
                        .select(finalMRule.chapter_list_rule)
                // The first chapter_list_xid elements are skipped. All cache indexes and size
                // comparisons are relative to that offset.
                for (x in finalMRule.chapter_list_xid until elements.size) {
                    val element0 = elements[x]

                    LogUtils.log("chapter_list", element0.toString())
                    val chapter = Chapter()
                    chapter.name = element0.select(finalMRule.chapter_url_rule).text()
                    chapter.chapter_url = element0.select(finalMRule.chapter_url_rule).attr("href")
                    LogUtils.log("chapterDirActivity","当前章节下标"+x+"   缓存章节数量"+mChapterList.size)
                    // Only entries past the current list size (less the skipped ones) are
                    // appended. Chapters already loaded from the cache are kept, and a refetch
                    // adds only new ones.
                    if (x - finalMRule.chapter_list_xid >= mChapterList.size) {
                        if (mData!!.id.toInt() != 0) {
                            val chapterCacheBean = ChapterCacheBean()
                            chapterCacheBean.b_id = mData!!.id.toInt()
                            chapterCacheBean.url = chapter.chapter_url
                            chapterCacheBean.c_name = chapter.name
                            // With chapter_list_xid 2, element 5 is stored as c_index 3, its
                            // position in mChapterList.
                            chapterCacheBean.c_index = x - finalMRule.chapter_list_xid
                            val l = SqlDataUtils.addCacheList(chapterCacheBean)
                            // The chapter is kept in memory only when the insert returns a
                            // positive row id. If the insert fails, the chapter is left out for
                            // this run and is compared again on the next fetch.
                            if (l > 0L) {
                                mChapterList.add(chapter)
                            }
                        } else {
                            mChapterList.add(chapter)
                        }
                    }
                }

                runOnUiThread {
                    findViewById<ImageView>(R.id.iv_load).clearAnimation()
                    findViewById<ImageView>(R.id.iv_load).visibility = View.GONE
                }
                // setChapterData posts its UI work to the RecyclerView, so it can be called from
                // this worker thread.
                setChapterData()
            } catch (e: Exception) {
                runOnUiThread {
                    ToastUtils.showMessage(mActivity, "获取阅读章节列表异常...")
                }
            }
        }.start()
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    fun hideDialog() {
        if (customDialog != null) customDialog!!.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from a launched activity triggers a refetch. Because entries are appended
        // only past the current size, this adds new chapters without duplicating existing ones.
        if (resultCode == RESULT_OK) {
            getChapterData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_dir)
        // Both extras are required. A missing type fails the non-null assertion, and a missing
        // data extra fails the cast.
        mType = intent.getStringExtra("type")!!
        mData = intent.getSerializableExtra("data") as BookBean
        initView()
    }

    /**
     * This method can run twice per load, once for the cache and once after the fetch. Each time
     * it posts the list update and schedules a delayed seek bar reset.
     */
    fun setChapterData() {
        findViewById<RecyclerView>(R.id.chapter_rv).post {
            if (mChapterList.size > 0) {
                adapter!!.setList(mChapterList)
                val chapter_tv_sum = findViewById<TextView>(R.id.chapter_tv_sum)
                chapter_tv_sum.text = getString(R.string.chapter_dir, mChapterList.size)
                hideDialog()
            }
        }
        // The 500 ms delay lets the RecyclerView lay out rows before the last visible position is
        // read. With 120 chapters and a last visible position of 10, the max becomes 110 and the
        // progress is set to 110, matching the top of the list.
        findViewById<RecyclerView>(R.id.chapter_rv).postDelayed({
            val layoutManager =
                findViewById<RecyclerView>(R.id.chapter_rv).layoutManager as LinearLayoutManager?
            LogUtils.log(
                "chapter_rv.post", layoutManager!!.findFirstVisibleItemPosition()
                    .toString() + "最后一个显示数量： " + layoutManager.findLastVisibleItemPosition()
            )
            mItemNum = layoutManager.findLastVisibleItemPosition()
            findViewById<VerticalSeekBar>(R.id.verSeek).max = mChapterList.size - mItemNum
            findViewById<VerticalSeekBar>(R.id.verSeek).progress =
                mChapterList.size - mItemNum
            findViewById<VerticalSeekBar>(R.id.verSeek).visibility = View.VISIBLE
        }, 500)
    }
}
