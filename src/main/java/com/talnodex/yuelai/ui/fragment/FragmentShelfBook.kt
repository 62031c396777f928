/*
 * Shows the user's book shelf. It loads shelf rows from local SQL storage into a ShelfAdapter list
 * and shows either that list or the shelf_default empty layout. For each loaded book it then
 * starts a background thread that reads the book's chapter page with its site rule, to fill in the
 * newest chapter. When a token is present, it also fetches one page of the cloud shelf, appends
 * books whose names are not local yet and saves them locally. Message 2007 sets a flag so the next
 * local load uploads every local book. A tap opens the reader or toggles selection, a long press
 * opens shelf management, and returning from either screen reloads everything through initData.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.ui.activity.ShelfMangerActivity
import com.talnodex.yuelai.ui.adapter.ShelfAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.DanceProgressView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import org.jsoup.nodes.Element

class FragmentShelfBook : BaseFragment() {
    /**
     * page is sent as the cloud shelf page number; onLoadMore only increments it while it is below
     * pagejs.
     */
    var page = 0
    var pagejs = 0
    private lateinit var adapter: ShelfAdapter
    /**
     * Stays null until getShelfData runs; getWebChapter's threads and the cloud callback
     * dereference it with !!, so a local load has to come first.
     */
    private var mDataList: MutableList<BookBean>? = null
    override fun getLayout(): Int {
        return R.layout.fragment_shelf
    }

    private var mode = 0 //1：选择模式，其他：阅读模式
    private var update_service = false //是否需要更新云端书架
    private fun getShelfData() {
        rootView!!.findViewById<DanceProgressView>(R.id.layout_load).playAnimation()
        //获取本地数据
        mDataList = SqlDataUtils.selectShelf("1")
        LogUtils.log("shelfBook", "" + mDataList.toString())
        // When the list is empty the adapter keeps whatever books it had before; they are only
        // hidden behind shelf_default.
        if (mDataList!!.size > 0) {
            adapter.books = mDataList!!
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility =
                View.GONE
        } else {
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility =
                View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
        // Both refresh states are ended here because this method is also the pull-to-refresh
        // handler.
        rootView!!.findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

        //更新云端数据
        if (update_service) { //需要更新
            // The flag is cleared before the loop, so a single 2007 message causes exactly one
            // upload pass.
            update_service = false
            for (i in 0 until mDataList!!.size) {
                updateService(mDataList!![i]) //更新服务
            }
        }
        // The new-chapter lookup starts after the list is already shown; its results arrive
        // asynchronously and rebind the adapter.
        getWebChapter() //获取新章节
    }

    /**
     * 获取新章节
     */
    private fun getWebChapter() {
        // One thread is started per book with no limit, and each one writes its results back into
        // mDataList by index i.
        for (i in 0 until mDataList!!.size) {
            val book = mDataList!![i]
            // The site rule is looked up on the calling thread, keyed by the book's web_id and
            // "book".
            val websiteRuleBean = CatchUtils.getOneRule(book.web_id, "book")
            Thread {
                try {
                    val doc: Element =
                        WebDataUtils.setHttpHeader(
                            book.chapter_list_url,
                            websiteRuleBean.header!!,
                            websiteRuleBean.list_rules
                        )
                    // Fields are updated only when the page title found by the rule equals the
                    // stored book name; otherwise the book is left as it was, but the adapter is
                    // still notified.
                    if ((WebDataUtils.getContentByRule(
                            doc,
                            websiteRuleBean.title_rule,
                            1
                        )) == book.name
                    ) {
                        mDataList!![i].web_new_chapter =
                            WebDataUtils.getContentByRule(doc, websiteRuleBean.new_chapter_rule)
                        doc.select(websiteRuleBean.title_url_rule).attr("href")
                        mDataList!![i].web_url = websiteRuleBean.url
                        // Fallback: if new_chapter_rule yields an empty string, the text of the
                        // last chapter entry is used. An empty chapter list makes index -1 throw,
                        // and the catch below only logs that.
                        if (mDataList!![i].web_new_chapter == "") {
                            val list = doc.select(websiteRuleBean.chapter_list_rule)
                            mDataList!![i].web_new_chapter =
                                list[list.size - 1].select(websiteRuleBean.chapter_url_rule).text()
                        }
                    }
                    // notifyDataSetChanged is posted to the RecyclerView so it runs on the main
                    // thread; every thread that finishes triggers a full rebind.
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerview).post {
                        adapter.notifyDataSetChanged()
                        rootView!!.findViewById<DanceProgressView>(R.id.layout_load)
                            .stopAnimation()
                    }
                } catch (e: Exception) {
                    // Any failure, including a null rule header hitting !!, is only logged, and
                    // the book keeps its earlier values.
                    LogUtils.log("fragmentShelfBook", "书架获取新章节异常" + e)
                }
            }.start()
        }
    }

    /**
     * 更新服务
     */
    private fun updateService(book: BookBean) {
        // Failure and success are only logged; update_service is not set again, so a failed upload
        // is not retried.
        val params: MutableMap<String, Any> = HashMap()
        params["type"] = "cases"
        params["web_id"] = book.web_id
        params["book_name"] = book.name
        params["book_pic"] = book.book_img
        params["chapter_url"] = book.chapter_list_url
        params["chapter_name"] = book.new_chapter
        RClient.getImpl(mActivity!!, false)
            .getBookAdd(params, object : ResponseCallBack<BookBean> {
                override fun fail(msg: String?) {
                    LogUtils.log("bookDetailsActivity", "保存异常：$msg")
                }

                override fun success(resultBean: BookBean?) {
                    LogUtils.log("bookDetailsActivity", "更新书架成功...")
                }
            })
    }

    /**
     * Only shelf_default reacts, by reloading the local shelf.
     */
    override fun click(v: View?, position: Int) {
        when (v!!.id) {
            R.id.shelf_default -> getShelfData()
        }
    }

    /**
     * Message 1000 reloads everything; 2007 only marks the flag, and the upload happens on the
     * next getShelfData call.
     */
    override fun dealMessage(msg: Message) {
        when (msg.what) {
            1000 -> initData()
            2007 -> update_service = true
        }
    }

    /**
     * 获取云端书架
     */
    fun getServiceData() {
        // The LinkedHashMap keeps page ahead of size; each request asks for 30 books.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["page"] = page
        params["size"] = 30
        RClient.getImpl(mActivity!!, false)
            .getBookCases(params, object : ResponseCallBack<BaseBean<BookBean>> {
                override fun success(resultBean: BaseBean<BookBean>?) {
                    // A null result would throw here, because resultBean is dereferenced with !!.
                    LogUtils.log("fragmentShelfBook", "书架内容：" + resultBean!!.list!!.toString())
                    rootView!!.findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
                    // Books are de-duplicated by name only. For example, local [A, B] and cloud
                    // [B, C] give book_list [C], and the shelf becomes [A, B, C].
                    val book_list: MutableList<BookBean> = ArrayList() //出现不同的书
                    for (i in 0 until resultBean.list!!.size) {
                        val name = resultBean.list!![i].name //云端名字
                        var flag = true //是不是第一次出现
                        for (j in 0 until mDataList!!.size) {
                            if (name == mDataList!![j].name) { //本地列表里有,直接跳过
                                flag = false
                                break
                            }
                        }
                        if (flag) { //需要添加
                            // chapter_url is copied into chapter_list_url because getWebChapter
                            // and updateService read chapter_list_url.
                            resultBean.list!![i].chapter_list_url =
                                resultBean.list!![i].chapter_url //修正网址
                            book_list.add(resultBean.list!![i]) //添加到不同的集合
                        }
                    }
                    // When every cloud book already exists locally, the view is left untouched.
                    if (book_list.size > 0) {
                        mDataList!!.addAll(book_list)
                        adapter.books = mDataList!!
                        rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility =
                            View.VISIBLE
                        rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility =
                            View.GONE
                        // These are the same objects already added to mDataList, so the in-memory
                        // list sees book_read_type 1 as well. Books merged here get no new-chapter
                        // lookup until the next getShelfData call.
                        for (i in book_list.indices) { //保存本地
                            book_list[i].book_read_type = 1
                            LogUtils.log(
                                "fragmentShelf",
                                "添加结果：" + SqlDataUtils.addShelf(book_list[i])
                            )
                        }
                    }
                }

                // Failures are ignored, and the local shelf stays as it was.
                override fun fail(msg: String?) {}
            })
    }

    /**
     * getShelfData runs first so that mDataList is non-null before the cloud merge compares names
     * against it.
     */
    override fun initData() {
        println("书架.....initData......")
        getShelfData()
        //若已经登录，则获取服务书架
        if (QUtils.user.token != "") getServiceData()
    }

    override fun initView(rootView: View) {
        println("书架.....initView......")
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        // Load more is switched off at the start, so onLoadMore only fires if something enables it
        // again.
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        rootView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = layoutManager
        rootView.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    context!!, 5f
                ), true
            )
        ) //添加分割线
        val click: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                // Taps that isFastClick rejects are dropped, which throttles repeated taps.
                if (QUtils.isFastClick().not()) return
                if (mode == 1) { //选择模式
                    adapter.choose(position)
                } else { //阅读模式
                    // web_url is refreshed from the site rule before the book is passed to the
                    // reader. Request code 2003 makes onActivityResult reload the shelf when the
                    // reader returns.
                    val websiteRuleBean =
                        CatchUtils.getOneRule(mDataList!![position].web_id, "book")
                    mDataList!![position].web_url = websiteRuleBean.url
                    //跳转到阅读页
                    val intent = Intent(context, BookReadActivity::class.java)
                    println("章节ID: " + mDataList!![position])
                    intent.putExtra("book", mDataList!![position])
                    startActivityForResult(intent, 2003)
                }
            }
        }

        //长按，进入书架管理
        val longClick = View.OnLongClickListener { v ->
            LogUtils.log("shelfBook", "长按了适配器" + v!!.tag.toString().toInt())
            // The long press does not depend on the item's position; its tag is only logged, and
            // toInt throws if the tag is not numeric.
            val intent = Intent(mActivity, ShelfMangerActivity::class.java)
            intent.putExtra("type", "book")
            startActivityForResult(intent, 3002)
            true
        }
        // The adapter is created without books; getShelfData and the cloud merge assign them
        // later.
        adapter = ShelfAdapter(context!!, null, click, longClick)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        rootView.findViewById<TextView>(R.id.shelf_tv_all).setOnClickListener(
            MyClick()
        )
        rootView.findViewById<ConstraintLayout>(R.id.shelf_default).setOnClickListener(
            MyClick()
        )
        //默认情况
        if (QUtils.user.token == "") {
            rootView.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
            rootView.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getShelfData()
                }
            })
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Once page reaches pagejs, a message is shown and load more is switched off.
                    if (page >= pagejs) {
                        ToastUtils.showMessage(context!!, "没有更多数据了")
                        refreshLayout.finishLoadMore()
                        refreshLayout.setEnableLoadMore(false)
                        return
                    }
                    page++
                    getShelfData()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("fragment_", "书架返回....")
        // 2003 comes from the reader and 3002 from shelf management; the shelf is reloaded for
        // either one, whatever the resultCode.
        if (requestCode == 2003 || requestCode == 3002) {
            initData()
        }
    }

    override fun addHandler(): String {
        return "shelf_book"
    }


}
