/*
 * Runs a search for one title across the configured website rules of one content type and lists
 * the matches. It first shows results stored earlier, then fetches live ones on a worker thread.
 * initView reads the "name" and "type" extras. With a name, onCreate searches at once; without
 * one, it shows the stored search history as tappable tags. initData maps the type to book_type,
 * then getCacheDataByType loads the rules, fills the list from the cache and starts getWebData.
 * Messages with what 3001 carry a BookBean that updateSearchData merges into mData and the adapter
 * on the UI thread. The shared flag QUtils.searchBool lets the worker run and is cleared when a
 * detail screen opens or the activity finishes.
 */
package com.talnodex.yuelai.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.FlowTag
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.ui.adapter.WebSearchAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.FlowTagLiveList
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenSizeUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.talnodex.yuelai.video.ui.VideoDetailsActivity
import java.util.Date

class WebSearchActivity : BaseActivity() {
    /**
     * Current search term. Both "" and "null" count as no term, because initView calls toString on
     * an extra that may be null.
     */
    var mBookName: String = ""
    /**
     * Stays 0 until initData sets it: 1 book, 2 comic, 3 video, 4 voice. It filters cached results
     * and is stamped on each incoming BookBean.
     */
    internal var book_type: Int = 0
    private lateinit var mSearchData: MutableList<FlowTag>
    private lateinit var mList: MutableList<String>
    /**
     * Holds the same items, in the same order, as the adapter. onClick indexes into it, and the
     * merge and empty-state checks read it.
     */
    private var mData: MutableList<BookBean> = ArrayList()
    private var mAdapter: WebSearchAdapter? = null
    /**
     * The most recently started worker. An older worker sees it is no longer this value and
     * returns.
     */
    var mThread: Thread?=null
    /**
     * Index of the last rule, for example 4 when there are 5 rules. setNoDataState shows the empty
     * view only for this index.
     */
    internal var select_num: Int = 0
    private var mType: String = ""

    override fun getStateView(): View? {
        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_search_activity)
        initView()
        QUtils.searchBool = true

        // A term passed in by the caller skips the history panel and searches straight away.
        if (mBookName != "" && mBookName != "null") {
            findViewById<EditText>(R.id.search_et).setText(mBookName)
            findViewById<ConstraintLayout>(R.id.search_layout).visibility = View.GONE
            initData()
        } else {
            findViewById<ConstraintLayout>(R.id.search_layout).visibility = View.VISIBLE
            // mList is assigned only in this branch, so the history features depend on the
            // activity being opened without a term.
            mList = SqlDataUtils.selectRecordByType(mType)
            updateSearchData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log(TAG,"onActivityResult : 返回")
        // Re-enables the flag that onClick cleared. This helps only workers still running or
        // started later, because a worker that saw false has already returned.
        QUtils.searchBool = true
    }

    /**
     * Opens the details screen for mData[position]. Book and comic items go to one screen with the
     * type, video items go to another, and any other type opens nothing.
     */
    var onClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            LogUtils.log("onClick", "当前点击的：" + position)
            var intent: Intent? = null
            if (mType == "book" || mType == "comic") {
                intent = Intent(mActivity, BookDetailsActivity::class.java)
                intent.putExtra("type", mType)
            } else if (mType == "video") {
                intent = Intent(mActivity, VideoDetailsActivity::class.java)
            }
            if (intent != null) {
                intent.putExtra("name", mData[position].name)
                intent.putExtra("web_id", mData[position].web_id)
                startActivityForResult(intent, 101)
                // Clearing the flag makes the running worker stop at its next loop check, where it
                // posts hintLayout(true).
                QUtils.searchBool = false
            }
        }
    }

    private val TAG: String = "WebSearchActivity"
    /**
     * Pull to refresh reruns the current search on a new, empty adapter. With no term it only
     * stops the refresh and load-more indicators. Load-more is disabled in initView, so onLoadMore
     * does nothing.
     */
    private val loadingListener: SCRecyclerView.LoadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            if (mBookName!=""){
                mData.clear()
                mAdapter = WebSearchAdapter(mActivity,mType,null, onClick)
                findViewById<SCRecyclerView>(R.id.rv_layout).setAdapter(mAdapter)

                initData()
            }  else {
                findViewById<SCRecyclerView>(R.id.rv_layout).refreshComplete()
                findViewById<SCRecyclerView>(R.id.rv_layout).loadMoreComplete()
            }
        }

        override fun onLoadMore() {

        }
    }

    /**
     * Works through the rules in order on a new thread. Each pass first schedules a UI callback 3
     * s later: for the last index it ends the refresh, and it also updates the empty view. The
     * pass then fetches from the rule unless the rule is skipped. For example, with 3 rules the
     * pass with j = 2 triggers hintLayout(true).
     */
    private fun getWebData(beanlist: List<WebsiteRuleBean>) {
        LogUtils.log(TAG, "第一条开始获取时间：" + Date().getTime())
        mThread = Thread(Runnable {
            var i = 0
            val bookSize = beanlist.size

            while (i < bookSize) {
                // A fixed copy of i for the posted lambdas, since i keeps advancing.
                val j = i
                // A newer search has started a thread of its own; this one stops here.
                if (mThread != Thread.currentThread()) return@Runnable
                // This is posted before the cancel check and before the fetch, so it fires 3 s
                // after the pass starts, whatever the fetch takes.
                findViewById<SCRecyclerView>(R.id.rv_layout).postDelayed(Runnable {
                    LogUtils.log("hintLayout",   "当前位置：" + j + "  --- " + beanlist.size)
                    hintLayout(j == beanlist.size - 1)
                    setNoDataState(j, select_num)
                }, 3000)
                // Search was cancelled (e.g. the activity was left)
                if (!QUtils.searchBool) {
                    findViewById<SCRecyclerView>(R.id.rv_layout).post(Runnable { hintLayout(true) })
                    return@Runnable
                }
                val book = beanlist[i]
                // Rules whose init is 0, or whose website status is 0, are skipped without a
                // fetch.
                if (book.init == 0) {
                    ++i
                } else if (SqlDataUtils.selectWebsite(book.url) == 0) {
                    ++i
                } else {
                    LogUtils.log(TAG, book.toString())
                    // Blocks this worker until the rule's fetch returns. The last argument is
                    // false only for video (book_type 3).
                    WebDataUtils.getManyWebDataByRule(book, mBookName, book_type != 3)
                    runOnUiThread { setNoDataState(j, select_num) }
                    ++i
                }
            }
        })
        // mThread is set before start, so the identity check in the loop matches this thread.
        mThread!!.start()
    }

    /**
     * With false nothing changes. With true it stops both indicators and hides the empty view, the
     * progress text and the history panel.
     */
    internal fun hintLayout(done: Boolean=false) {
        LogUtils.log("hintLayout",  "当前位置  ---   状态" + done)
        if (done) {

            findViewById<SCRecyclerView>(R.id.rv_layout).refreshComplete()
            findViewById<SCRecyclerView>(R.id.rv_layout).loadMoreComplete()

            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
            findViewById<TextView>(R.id.tv_being_search).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.search_layout).visibility = View.GONE
        }
    }

    /**
     * Pull refresh stays disabled until a search runs here. An unknown type leaves book_type as it
     * was.
     */
    private fun initData() {
        findViewById<SCRecyclerView>(R.id.rv_layout).setPullRefreshEnabled(true)
        findViewById<ConstraintLayout>(R.id.search_layout).visibility = View.GONE
        findViewById<EditText>(R.id.search_et).clearFocus()
        findViewById<TextView>(R.id.tv_being_search).visibility = View.VISIBLE
        if (mType == "book") {
            book_type = 1
        } else if (mType == "comic") {
            book_type = 2
        } else if (mType == "video") {
            book_type = 3
        } else if (mType == "voice") {
            book_type = 4
        }

        getCacheDataByType(mType)
        // The term is recorded after the cache load has run and the worker has started.
        SqlDataUtils.addSeekRecord(mBookName, mType)
        ScreenSizeUtils.adapt(mActivity)
    }

    private fun initView() {
        mBookName= intent.getStringExtra("name").toString()
        mType= intent.getStringExtra("type").toString()

        findViewById<EditText>(R.id.search_et).background =
            QUtils.getGradientDrawable(mActivity, 30, R.color.color_f9)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_search).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.website_manage).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.search_tv_clear).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_being_search).alpha = 0.5f
        StatusBarUtils.setStatusBar(mActivity)
        val linearLayoutManager = LinearLayoutManager(mActivity)
        linearLayoutManager.orientation =LinearLayoutManager.VERTICAL

        findViewById<SCRecyclerView>(R.id.rv_layout).setLoadingListener(loadingListener)
        findViewById<SCRecyclerView>(R.id.rv_layout).setPullRefreshEnabled(false)
        findViewById<SCRecyclerView>(R.id.rv_layout).setLoadingMoreEnabled(false)
        // Up to 200 off-screen item views are kept without rebinding.
        findViewById<SCRecyclerView>(R.id.rv_layout).setItemViewCacheSize(200)
        findViewById<SCRecyclerView>(R.id.rv_layout).setHasFixedSize(true)
        findViewById<SCRecyclerView>(R.id.rv_layout).setNestedScrollingEnabled(false)
        findViewById<SCRecyclerView>(R.id.rv_layout).setLayoutManager(linearLayoutManager)
        mAdapter = WebSearchAdapter(mActivity,mType,null, onClick)
        findViewById<SCRecyclerView>(R.id.rv_layout).setAdapter(mAdapter)

        mSearchData = ArrayList()

        // Types other than book, comic and video get an empty label.
        findViewById<TextView>(R.id.search_type).text = if (mType == "book") "小说" else if (mType == "comic") "漫画" else if (mType == "video") "动漫"
        else ""

        findViewById<FlowTagLiveList>(R.id.tv_flow).setOnItemClickListener(object :
            FlowTagLiveList.OnItemClickListener {
            override fun onClick(view: View?, tag: FlowTag?) {
                // Tapping a history tag searches for its title directly, without going through
                // seekData.
                mBookName = tag!!.title
                findViewById<EditText>(R.id.search_et).setText(tag.title)
                findViewById<ConstraintLayout>(R.id.search_layout).visibility = View.GONE
                initData()
            }
        })

        findViewById<EditText>(R.id.search_et).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Handles editor action 3 (search) and action 0 (unspecified) that comes with a key
                // event. Anything else is left to the default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && (actionId != EditorInfo.IME_ACTION_UNSPECIFIED || keyEvent == null)) {
                    return false
                }
                // The progress text is hidden here, and initData shows it again if the term is not
                // empty.
                findViewById<TextView>(R.id.tv_being_search).visibility = View.GONE
                seekData()
                return true
            }
        })
    }

    /**
     * Example: with select_num 4 and mData empty, a call with end_num 4 shows the empty view,
     * while a call with end_num 2 hides it.
     */
    internal fun setNoDataState(end_num: Int, lastIndex: Int) {
        if (mData.size == 0 && end_num == lastIndex) {
            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
        }
    }

    /**
     * For each rule, adds stored results for the term and book_type, but only when that rule's
     * website status is exactly 1.
     */
    fun getCacheData(rule: List<WebsiteRuleBean>) {
        val ruleSize = rule.size
        for (i in 0 until ruleSize) {
            val webRule = rule[i]
            val book = SqlDataUtils.selectSearchByName(mBookName, webRule.id, book_type)
            val isWebSite = SqlDataUtils.selectWebsite(webRule.url)

            if (book.size > 0 && isWebSite == 1) {
                mData.addAll(book)
                // The list and the adapter are appended together, so their indexes stay aligned
                // for onClick.
                mAdapter!!.addAllList(book)
            }
        }
    }

    /**
     * The cache is filled synchronously before the worker starts. select_num is set on a later UI
     * pass, so an empty rule list gives -1.
     */
    fun getCacheDataByType(type: String) {
        val ruleList = CatchUtils.getAllRule(type)
        getCacheData(ruleList)
        findViewById<SCRecyclerView>(R.id.rv_layout).post(Runnable { select_num = ruleList.size - 1 })
        getWebData(ruleList)
    }

    /**
     * With empty history it only shows a toast. Otherwise, a dialog result of 1 deletes the stored
     * records for this type and empties the tag view and its lists.
     */
    fun clearSearch() {
        if (mList.size == 0) {
            ToastUtils.showMessage(mActivity, "无内容!")
            return
        } else {
            GetDialog.commonConfirmPop(
                mActivity,
                "清理搜索历史",
                "确认清空搜索数据？",
                object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        if (position == 1) {
                            SqlDataUtils.deleteRecordByType(mType)
                            mList.clear()
                            findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
                            findViewById<FlowTagLiveList>(R.id.tv_flow).tags.clear()
                            findViewById<FlowTagLiveList>(R.id.tv_flow).removeAllViews()
                            mSearchData.clear()
                            ToastUtils.showMessage(mActivity, "清空历史记录！")
                        }
                    }
                })
        }

    }

    /**
     * The field takes the edit text at once, so an empty entry also blanks the term that a later
     * pull to refresh would use.
     */
    fun seekData() {

        mBookName =findViewById<EditText>(R.id.search_et).text.toString()
        findViewById<TextView>(R.id.tv_being_search).text = "全网正在搜索中..."


        // An empty term returns before clearing, so the previous results stay on screen.
        if (mBookName =="") return
        mData.clear()
        mAdapter = WebSearchAdapter(mActivity,mType,null, onClick)
        findViewById<SCRecyclerView>(R.id.rv_layout).setAdapter(mAdapter)

        initData()
    }

    /**
     * The website-management screen opens only when QUtils.isFastClick returns true.
     */
    override fun click(view: View?, arg: Int) {
        when (view!!.id) {
            R.id.search_tv_clear -> clearSearch()
            R.id.tv_search -> {
                seekData()
            }
            R.id.website_manage -> {
                if (QUtils.isFastClick()) {
                    val intent = Intent(mActivity, WebsiteManageActivity::class.java)
                    intent.putExtra("type", mType)
                    startActivity(intent)
                }
            }
            R.id.iv_back -> finish()
        }
    }

    /**
     * Builds one tag per history record and shows either the tags or the empty view, depending on
     * whether any exist.
     */
    fun updateSearchData() {
        val mListSize = mList.size
        for (i in 0 until mListSize) {
            val records = mList[i]
            // Tag ids are the record indexes. Tags are appended to mSearchData, which is filled
            // only here.
            mSearchData.add(FlowTag(i, records))
        }
        if (mSearchData.size > 0) {
            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
            findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.no_message).visibility = View.VISIBLE
            findViewById<FlowTagLiveList>(R.id.tv_flow).visibility = View.GONE
        }

        findViewById<FlowTagLiveList>(R.id.tv_flow).setData(mSearchData)
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        if (msg.what == 3001) {
            // The "data" value is cast to BookBean, so any other value under what 3001 throws
            // here.
            updateSearchData(msg.getData().get("data") as BookBean)
        }
    }

    /**
     * Runs on the UI thread and ignores books with an empty name. A book matching an entry in
     * mData by web_id and name updates the adapter; otherwise it is appended. Either way it is
     * saved under the current term, and the progress text shows the running count.
     */
    private fun updateSearchData(book: BookBean) {
        findViewById<SCRecyclerView>(R.id.rv_layout).post(Runnable {
            if (book.name != "") {
                book.book_read_type = book_type
                LogUtils.log("webSearchActivity", "查询数据：" + book.toString())
                var do_insert = true
                val mDataSize = mData.size
                for (i in 0 until mDataSize) {
                    val book1 = mData[i]
                    // The loop does not stop at the first match, so each duplicate already in
                    // mData triggers its own update and save.
                    if (book.web_id == book1.web_id && book.name == book1.name) {
                        mAdapter!!.updateList(book)
                        SqlDataUtils.addSearchRecord(book, mBookName)
                        do_insert = false
                    }
                }
                if (do_insert) {
                    mData.add(book)
                    mAdapter!!.addList(book)
                    SqlDataUtils.addSearchRecord(book, mBookName)
                }
                findViewById<TextView>(R.id.tv_being_search).text =
                    "(" + mData.size + ")" + "正在全网搜索中..."
            }
        })
    }

    override fun finish() {
        super.finish()
        // The flag is cleared after super.finish(), and the worker stops at its next check.
        QUtils.searchBool = false
    }

    /**
     * The string returned to BaseActivity by this override.
     */
    override fun addHandler(): String {
        return "http_search"
    }

}
