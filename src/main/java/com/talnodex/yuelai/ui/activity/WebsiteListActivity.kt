/*
 * Shows, for one title and media type taken from the launching intent, the sources that carry it,
 * first from rows already stored locally and then from live searches of each site rule. onCreate
 * calls initView, which reads the intent and builds the list, adapter and loading spinner, and
 * then initData, which adds exact local matches and passes the rule list to getWebData. getWebData
 * walks the rules on one background thread, fetching and parsing each site in turn and posting
 * every exact title match to the UI thread, where it is added to the adapter and stored as a
 * search record. Picking a row calls deleteCacheBook for the title's cache entry and returns
 * web_id and the joined url to the caller.
 */
package com.talnodex.yuelai.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.ui.adapter.WebsiteListAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils
import java.net.URLEncoder
import org.jsoup.nodes.Element

class WebsiteListActivity : BaseActivity() {
    /**
     * Holds only the locally found rows. It is reassigned in initData, so nothing may read it
     * before initData runs, and getWebData uses its size as the count for hiding the spinner.
     */
    lateinit var mListWebSite: MutableList<WebSiteBean>
    private var mAdapter: WebsiteListAdapter? = null
    /**
     * Set from the intent, with 0 when the extra is absent. A 0 here opens the error dialog in
     * initView.
     */
    private var mWebId: Int = 0

    //搜索书名
    private var mBookName: String = ""
    private var mType: String = ""//搜索类型
    /**
     * Counts network results handled on the UI thread and is compared with the number of cached
     * rows to decide when to hide the spinner.
     */
    var update_index = 0
    /**
     * initView must run first, because initData reads mType and mBookName from the intent and
     * posts rows into the mAdapter that initView creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.website_list_layout)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        initView()
        initData()
    }

    override fun getStateView(): View? {
        return null
    }

    private fun initData() {
        mListWebSite = ArrayList()
        // Maps mType to the stored read type: "book" gives 1, "comic" 2, "video" 3, anything else
        // 0. For example, "comic" queries local rows with type 2.
        var type = 0
        when (mType) {
            "book" -> type = 1//小说
            "comic" -> type = 2//漫画
            "video" -> type = 3//视频
        }
        // The !! throws when getAllRule returns null, and the try below does not cover this line.
        val allRule: List<WebsiteRuleBean> = CatchUtils.getAllRule(mType)!!
        for (index in 0 until allRule.size) {
            val webBean = allRule[index]
            // Only rules whose url selectWebsite reports as nonzero are looked up locally, and
            // getWebData applies the same check before searching a site.
            if (SqlDataUtils.selectWebsite(webBean.url) != 0) {
                val bookList = SqlDataUtils.selectSourceListByName(mBookName, webBean.id, type)
                if (bookList.size > 0) {
                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                    for (bean in bookList) {
                        // Rows returned for the title are kept only on exact name equality.
                        if (bean.name != mBookName) continue
                        val webSite = WebSiteBean()
                        webSite.web_source = bean.book_source
                        webSite.web_name = bean.name
                        webSite.webId = bean.web_id
                        webSite.web_url = webBean.url
                        webSite.newest_chapter = bean.new_chapter
                        webSite.web_score = webBean.star
                        // Each add is queued on the view's message queue, so these rows appear
                        // only after initData returns, which is after getWebData has started its
                        // thread.
                        findViewById<RecyclerView>(R.id.recycler_layout).post {
                            mListWebSite.add(webSite)
                            mAdapter!!.setList(webSite)
                        }
                    }
                }
            }
        }

        //读取网络数据
        try {
            // getWebData only starts a thread, so this catch covers starting it; failures inside
            // the thread are logged there for each site.
            getWebData(allRule)
        } catch (e: Exception) {
            LogUtils.logError("websiteListActivity", "获取网络异常")
        }
    }

    private fun initView() {
        // The bookName extra is required, and !! throws if it is missing.
        mBookName = intent.getStringExtra("bookName")!!
        mWebId = intent.getIntExtra("web_id", 0)
        mType = intent.getStringExtra("type").toString()
        // Index 0 of the dialog keeps the screen open and any other index finishes it. The setup
        // below still runs in this call either way.
        if (mWebId == 0 || mType == "") {
            GetDialog.commonConfirmPop(mActivity, "站源信息", "站源获取异常，请刷新重试！", object : GetDialog.OnClick {
                override fun click(index: Int) {
                    if (index == 0) return
                    else finish()
                }
            })
        }
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_layout).layoutManager = lm
        // Spacing between rows is 5dp, converted to pixels by dip2px.
        findViewById<RecyclerView>(R.id.recycler_layout).addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(this, 5f), false))
        mAdapter = WebsiteListAdapter(this, ArrayList(), onItemClick)
        //设置显示类型
        mAdapter!!.setShowType(2)
        mAdapter!!.setShowUrl(mWebId, mBookName)
        findViewById<RecyclerView>(R.id.recycler_layout).adapter = mAdapter
        findViewById<View>(R.id.place_view).setOnClickListener(MyClick())
        findViewById<View>(R.id.no_message).setOnClickListener(MyClick())
        // The spinner keeps turning until one of the hide steps in getWebData clears its
        // animation.
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation)
        findViewById<ImageView>(R.id.iv_load).startAnimation(hyperspaceJumpAnimation)

        //设置状态栏沉浸式布局
        val window: Window = window
        val decorView: View = window.decorView
        // Lets content draw under the translucent status bar set in onCreate, with sticky
        // immersive mode.
        val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = option
    }

    /**
     * Tapping place_view closes the screen. Tapping the empty-state view reruns initData, which
     * builds a new mListWebSite and starts another search thread.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.place_view -> {
                finish()
            }
            com.sjm.baozi.R.id.no_message -> {
                initData()
            }
        }
    }

    /**
     * Every finish, including the one after a result is set, plays the chapter transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }


    /**
     * 获取站源数据
     */
    fun getWebData(list: List<WebsiteRuleBean>) {
        // A single thread searches the sites one after another, and every view change is handed to
        // runOnUiThread.
        Thread(Runnable {
            for (i in 0 until list.size) {
                val rule = list[i]
                // Skipped rules still hide the spinner when they are the last rule, so an inactive
                // final rule does not leave it spinning.
                if (rule.init == 0) {
                    runOnUiThread {
                        if (i == list.size - 1) {
                            val ivLoad = findViewById<ImageView>(R.id.iv_load)
                            ivLoad.clearAnimation()
                            ivLoad.visibility = View.GONE
                        }
                    }
                    continue
                }
                if (SqlDataUtils.selectWebsite(rule.url) == 0) {
                    runOnUiThread {
                        if (i == list.size - 1) {
                            val ivLoad = findViewById<ImageView>(R.id.iv_load)
                            ivLoad.clearAnimation()
                            ivLoad.visibility = View.GONE
                        }
                    }
                    continue
                }
                var bookName = mBookName
                if (rule.charset == "gbk") {
                    bookName = URLEncoder.encode(mBookName, "GBK")
                }
                val mUrl = rule.url + rule.search_uri + "?" + rule.search_parameter.replace("%t", bookName)
                LogUtils.log("websiteListActivity", "请求网址：$mUrl")
                try {
                    // Fetches the search page, and selecting list_rules yields one element per
                    // search result.
                    val resultList = WebDataUtils.setHttpHeader(mUrl, rule.header!!, rule.list_rules).select(rule.list_rules)
                    run breaking@{
                        resultList.forEach {
                            var url = it.select(rule.title_url_rule).attr("href")
                            // A result with no link is skipped with return@forEach, which moves on
                            // to the next result.
                            if (url == "") return@forEach
                            // Relative links get the site base in front, so "/b/1" becomes
                            // rule.url + "/b/1".
                            if (!url.contains(rule.url)) url = rule.url + url
                            // Each result costs a second request, for its detail page.
                            val doc: Element = WebDataUtils.setHttpHeader(url, rule.header!!, rule.title_rule)
                            // Without labels such as "影片名称:", as the details screen compares it.
                            val content_name: String = QUtils.removeStringByRule(WebDataUtils.getContentByRule(doc, rule.title_rule, 1))
                            if (content_name != mBookName) return@forEach
                            val newBean = WebSiteBean()
                            newBean.web_source = rule.name
                            newBean.web_name = content_name
                            newBean.webId = rule.id
                            newBean.web_url = rule.url
                            //获取最新章节
                            var content_new_chapter = WebDataUtils.getContentByRule(doc, rule.new_chapter_rule)
                            if (content_new_chapter == "") {
                                // Falls back to the text of the last chapter list entry. If the
                                // list is empty, the index throws, the catch below logs it, and
                                // the rest of this site's results are dropped.
                                content_new_chapter = doc.select(rule.chapter_list_rule)[doc.select(rule.chapter_list_rule).size - 1].select(rule.chapter_url_rule).text()
                            }
                            newBean.newest_chapter = content_new_chapter

                            //获取连接
                            if (rule.content_url_rule != "") {
                                // The result's own link, later appended to web_url when an item is picked.
                                newBean.web_add_url = it.select(rule.title_url_rule).attr("href")
                            } else {
                                newBean.web_add_url = ""
                            }
                            newBean.web_score = rule.star
                            runOnUiThread {
                                // The second argument is 1 when the adapter already holds a row
                                // with this webId, and -1 otherwise.
                                mAdapter!!.setList(newBean, if (mAdapter!!.list!!.any { it -> it.webId == newBean.webId }) 1 else -1)

                                //将查询到的数据添加到本地存储
                                var type = 0
                                when (mType) {
                                    "book" -> type = 1//小说
                                    "comic" -> type = 2//漫画
                                }
                                val mSaveBean = BookBean()
                                mSaveBean.web_id = rule.id
                                mSaveBean.book_source = rule.name
                                mSaveBean.name = mBookName
                                mSaveBean.book_read_type = type

                                mSaveBean.new_chapter = newBean.newest_chapter
                                SqlDataUtils.addSearchRecord(mSaveBean, mBookName)

                                // The header count is the adapter's size, which covers both cached
                                // and network rows.
                                findViewById<TextView>(R.id.tv_hint).setText("站源列表(${mAdapter!!.list!!.size})")
                                if (mAdapter!!.list!!.size > 0)
                                    findViewById<ConstraintLayout>(R.id.no_message).visibility = View.GONE
                                LogUtils.log("websiteListActivity", "当前数量：${++update_index}  总数量：${mListWebSite.size}")
                                // With 3 cached rows, the spinner is hidden at the second network
                                // hit.
                                if (update_index == mListWebSite.size - 1) {
                                    val ivLoad = findViewById<ImageView>(R.id.iv_load)
                                    ivLoad.clearAnimation()
                                    ivLoad.visibility = View.GONE
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.log("websiteListActivity", "获取站源信息异常" + e)
                }
                // After the final rule, whether it succeeded or failed, the spinner is hidden.
                runOnUiThread {
                    if (i == list.size - 1) {
                        val ivLoad = findViewById<ImageView>(R.id.iv_load)
                        ivLoad.clearAnimation()
                        ivLoad.visibility = View.GONE
                    }
                }
            }
        }).start()
    }

    /**
     * 选中的网站源Id
     */
    var onItemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        // index is the adapter position of the tapped row.
        override fun click(index: Int) {
            // The rows shown (cached and found) are the adapter's; mListWebSite holds the cached ones only.
            val mListWebSite = mAdapter!!.list!!
            try {
                LogUtils.log("website_result", "${mListWebSite[index]}")
                // Any exception here, from the cache lookup or the list index, is logged, and the
                // screen stays open with no result set.
                SqlDataUtils.deleteCacheBook(SqlDataUtils.selectCacheByName(mBookName).id.toInt())
                val intent = Intent()
                intent.putExtra("web_id", mListWebSite[index].webId)
                intent.putExtra("web_url", mListWebSite[index].web_url + mListWebSite[index].web_add_url)
                // The caller receives web_id and the full url made of web_url plus web_add_url.
                setResult(RESULT_OK, intent)
                finish()
            } catch (e: Exception) {
                LogUtils.log("websiteListActivity", "点击异常")
            }
        }
    }

    /**
     * Assigned in initView and started on iv_load.
     */
    var hyperspaceJumpAnimation: Animation? = null
}
