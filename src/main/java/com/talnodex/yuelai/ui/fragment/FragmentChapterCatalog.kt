/*
 * Shows a book's chapter list in a RecyclerView paired with a vertical seek bar, and returns the
 * tapped chapter index to the calling activity. initData reads chapters from the local cache on a
 * worker thread. If the cache is empty it calls getNetData, which scrapes the chapter list page
 * using the book's site rule. Both paths post the list to the adapter 500 ms later and then call
 * setVerSeek. The seek bar and the list move each other through the shared mChapterList size and
 * mItemNum, and showState records the sort direction chosen with the top and bottom tabs.
 */
package com.talnodex.yuelai.ui.fragment

import android.app.Activity
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.read.adapter.ReadChapterAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.DrawableCenterTextView
import com.talnodex.yuelai.ui.view.VerticalSeekBar
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils

class FragmentChapterCatalog(val book: BookBean, var type: String) : BaseFragment() {
    private lateinit var mChapterAdapter: ReadChapterAdapter
    /**
     * Starts empty and is replaced by the cached list on the worker thread in initData; getNetData
     * appends to whatever list is held here, so its size decides where scraping resumes.
     */
    private var mChapterList: MutableList<Chapter> = ArrayList()
    /**
     * True after the top tab (arg 1) and false after the bottom tab (arg 2); when false, displayed
     * positions run in reverse and must be mirrored to get a chapter index.
     */
    private var showState = true
    /**
     * Set while the user drags the list, so the seek bar listener does not scroll the list back in
     * response to progress set from onScrolled.
     */
    private var mListSlide: Boolean = false
    /**
     * Index of the last visible row measured by setVerSeek, used as an offset so the seek bar
     * range ends where the final screenful starts.
     */
    private var mItemNum: Int = 0


    override fun getLayout(): Int {
        return R.layout.chapter_book_catalog_fragment
    }

    override fun initView(rootView: View) {
        rootView.findViewById<DrawableCenterTextView>(R.id.tv_refresh).setOnClickListener(MyClick())
        rootView.findViewById<DrawableCenterTextView>(R.id.tv_rank).setOnClickListener(MyClick())
        rootView.findViewById<ImageView>(R.id.tv_chapter_location).setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_chapter_top).setOnClickListener(MyClick(1))
        rootView.findViewById<TextView>(R.id.tv_chapter_bottom).setOnClickListener(MyClick(2))
        val mLayoutManager = LinearLayoutManager(mActivity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // RecyclerView适配器
        mChapterAdapter = ReadChapterAdapter(mActivity, null, recycleViewClickListener, 0)
        rootView.findViewById<RecyclerView>(R.id.rv_chapter).layoutManager = mLayoutManager
        rootView.findViewById<RecyclerView>(R.id.rv_chapter).adapter = mChapterAdapter
        rootView.findViewById<RecyclerView>(R.id.rv_chapter).addOnScrollListener(recyclerScroll)
        rootView.findViewById<VerticalSeekBar>(R.id.verSeek).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverse of the mapping in onScrolled: with 100 chapters and mItemNum 10, max is
                // 90, so progress 90 gives index 0 and progress 0 gives index 90.
                val index = mChapterList.size - progress - mItemNum
                LogUtils.log("chapterDir", "当前滑动位置$index")
                if (!mListSlide) {
                    val re = rootView.findViewById<RecyclerView>(R.id.rv_chapter).layoutManager as LinearLayoutManager
                    re.scrollToPositionWithOffset(index, 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    override fun initData() {
        try {
            // Maps type to the cache kind: 1 for "book", 2 for "comic" and 0 for anything else.
            var idType = 0
            if (type == "book") {
                idType = 1
            } else if (type == "comic") {
                idType = 2
            }
            LogUtils.log("fragmentChapterCatalog", "开始获取规则")
            // Database reads run off the main thread; the surrounding try covers only creating and
            // starting the thread.
            Thread(Runnable {
                val cacheBean = SqlDataUtils.selectCacheByName(book.name, idType)
                mChapterList = SqlDataUtils.selectChapterCacheCatalog(cacheBean.id.toInt())
                if (mChapterList.size > 0) {
                    // Posting to the RecyclerView runs the adapter update on the main thread, 500
                    // ms later.
                    rootView!!.findViewById<RecyclerView>(R.id.rv_chapter).postDelayed({
                        if (mChapterList.size > 0) {
                            mChapterAdapter.setCurrentPosition(book.chapter_index)
                            mChapterAdapter.setChapters(mChapterList, QUtils.user.vip != 1)
                            rootView!!.findViewById<TextView>(R.id.tv_chapter_num).text = "共" + mChapterList.size + "章"
                        }
                        setVerSeek()
                    },500)
                } else {
                    // An empty cache falls through to scraping the chapter list page.
                    getNetData()
                }
            }).start()
        } catch (e: Exception) {
            LogUtils.log("章节列表", "获取本地缓存异常")
        }
    }

    fun getNetData(){
           Thread(Runnable {
        try {
              val websiteRule = CatchUtils.getOneRule(book.web_id, "book")
              val sTopList = WebDataUtils.setHttpHeader(book.chapter_list_url,
                      ArrayMap()).select(websiteRule.chapter_list_rule)

               // Scrapes only when the page matches more elements than the chapters already held,
               // so a repeated call appends only entries past the current list size.
               if (mChapterList.size < sTopList.size){
                   // Scraping resumes after the held chapters, shifted by the rule's
                   // chapter_list_xid: with nothing held, xid 2 and 50 elements, ids 2 through 49
                   // become 48 chapters.
                   var id = mChapterList.size + websiteRule.chapter_list_xid
                   while (id < sTopList.size) {

                       val chapter = Chapter()

                       chapter.name = sTopList[id].select(websiteRule.chapter_url_rule).text()

                       chapter.chapter_url = sTopList[id].select(websiteRule.chapter_url_rule).attr("href")
                       // The chapter id is the element index on the page, not the position in
                       // mChapterList.
                       chapter.id = id.toLong()
                       mChapterList.add(chapter)
                       id++
                   }
                   LogUtils.log("bookRead", mChapterList.toString())
                   rootView!!.findViewById<RecyclerView>(R.id.rv_chapter).postDelayed({
                       if (mChapterList.size > 0) {
                           mChapterAdapter.setCurrentPosition(book.chapter_index)
                           mChapterAdapter.setChapters(mChapterList, QUtils.user.vip != 1)
                           rootView!!.findViewById<TextView>(R.id.tv_chapter_num).text = "共" + mChapterList.size + "章"
                       }
                       setVerSeek()
                   },500)
               }
        }catch (e:Exception){
            // Any failure while fetching or parsing is reported as a toast on the UI thread.
            mActivity!!.runOnUiThread {
                ToastUtils.showMessage(mActivity!!, "获取列表异常")
            }
        }
           }).start()
    }

    /**
     * arg is the value passed to MyClick in initView: 1 for the top tab and 2 for the bottom tab.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.tv_chapter_bottom, R.id.tv_chapter_top -> {
                if (arg == 1) {
                    // The chosen tab is highlighted with color_f03 and the other reset to color_33
                    // before the adapter is given the new sort direction.
                    rootView!!.findViewById<TextView>(R.id.tv_chapter_bottom).setTextColor(mActivity!!.getColor(R.color.color_33))
                    rootView!!.findViewById<TextView>(R.id.tv_chapter_top).setTextColor(mActivity!!.getColor(R.color.color_f03))
                    showState = true
                } else if (arg == 2) {
                    rootView!!.findViewById<TextView>(R.id.tv_chapter_top).setTextColor(mActivity!!.getColor(R.color.color_33))
                    rootView!!.findViewById<TextView>(R.id.tv_chapter_bottom).setTextColor(mActivity!!.getColor(R.color.color_f03))
                    showState = false
                }
                mChapterAdapter.setSort(showState)
            }
            R.id.tv_chapter_location -> {
                val re = rootView!!.findViewById<RecyclerView>(R.id.rv_chapter).layoutManager as LinearLayoutManager
                // This jumps to the chapter currently being read by the book, mirrored in reversed order.
                re.scrollToPositionWithOffset(if (showState) book.chapter_index else mChapterList.size - book.chapter_index - 1, 0)
            }
            // Reloads from the cache, falling back to the network when the cache is empty.
            R.id.tv_refresh -> initData()
        }
    }

    /**
     * Turns a tapped row into a chapter index and hands it back to the calling activity as
     * RESULT_OK with the extra chapter_index, then finishes that activity.
     */
    var recycleViewClickListener: ReadChapterAdapter.OnChapterClickListener = object : ReadChapterAdapter.OnChapterClickListener {
        override fun click(position: Int) {
            var position = position
            if (!showState) {
                // In reversed order the display position is mirrored: with 100 chapters, row 0 is
                // chapter 99.
                position = mChapterList.size - position - 1
            }
            LogUtils.log("chapter_book", "当前点击：$position")
            val intent = Intent()
            intent.putExtra("chapter_index", position)
            mActivity!!.setResult(Activity.RESULT_OK, intent)
            mActivity!!.finish()
        }
    }

    // 监听recycler滑动进度条跟着滑动
    var recyclerScroll: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Settling after a fling matches neither branch, so mListSlide keeps its value until
            // the list goes idle.
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> { // 滑动开始
                    LogUtils.log("recyclerScroll", "滑动开始.........")
                    mListSlide = true
                }
                RecyclerView.SCROLL_STATE_IDLE -> { //滑动停止
                    LogUtils.log("recyclerScroll", "滑动结束.........")
                    mListSlide = false
                }
                else -> {
                }
            }
        }

        override fun onScrolled(rView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rView, dx, dy)
            val layoutManager = rView.layoutManager as LinearLayoutManager
            // Returns early when no child view is attached, as with an empty list.
            val childAt = rView.getChildAt(0) ?: return
            val position: Int = layoutManager.getPosition(childAt)
            LogUtils.log("recycler_TrackingTouch", position.toString())
            // Keeps the seek bar in step with the first visible row: with 100 chapters and
            // mItemNum 10, row 0 sets progress 90 and row 90 sets progress 0.
            rootView!!.findViewById<VerticalSeekBar>(R.id.verSeek).progress = mChapterList.size - position - mItemNum
        }
    }

    /**
     * Called after the adapter receives its chapters; it waits another 500 ms so the list has laid
     * out rows before they are measured.
     */
    fun setVerSeek(){
        rootView!!.findViewById<RecyclerView>(R.id.rv_chapter).postDelayed({
            val layoutManager = rootView!!.findViewById<RecyclerView>(R.id.rv_chapter).layoutManager as LinearLayoutManager
            LogUtils.log("chapter_rv.post", layoutManager.findFirstVisibleItemPosition()
                    .toString() + "最后一个显示数量： " + layoutManager.findLastVisibleItemPosition().toString())
            // When the list is showing its first rows, the last visible position approximates how
            // many rows fit on screen.
            mItemNum = layoutManager.findLastVisibleItemPosition()
            rootView!!.findViewById<VerticalSeekBar>(R.id.verSeek).max = mChapterList.size - mItemNum
            // Starting at max maps to index 0, the top of the list, under the seek listener's
            // formula.
            rootView!!.findViewById<VerticalSeekBar>(R.id.verSeek).progress = mChapterList.size - mItemNum
        }, 500)
    }

}
