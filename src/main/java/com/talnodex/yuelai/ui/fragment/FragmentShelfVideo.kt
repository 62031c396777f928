/*
 * Shows the user's saved videos. It reads the locally stored rows of type "3" into mDataList and
 * shows them. When a user token is set, it also fetches one page from the server. Server entries
 * whose names are not already listed are appended and written to the local store. getShelfData is
 * the shared reload step: it replaces mDataList, hands it to ShelfCartoonAdapter, switches between
 * the list and the empty placeholder, and ends any running refresh or load-more. mAdapter is
 * lateinit and assigned in initView, so getShelfData can only run after initView.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.ui.activity.ShelfMangerActivity
import com.talnodex.yuelai.ui.adapter.ShelfCartoonAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.video.ui.VideoDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 影视收藏
 */
class FragmentShelfVideo : BaseFragment() {
    /**
     * The rows on screen; each local read replaces the list, and server entries that pass the name
     * check are appended to it.
     */
    private var mDataList: MutableList<BookBean>? = null
    private lateinit var mAdapter: ShelfCartoonAdapter
    /**
     * Sent as "page" in the server request; a refresh sets it to 1 and each accepted load-more
     * adds 1.
     */
    var page = 0//页码
    /**
     * Upper bound for load-more, which stops once page is not below it; a refresh resets it to 0.
     */
    var pagejs = 0//总页数

    override fun getLayout(): Int {
        return R.layout.fragment_shelf
    }

    override fun addHandler(): String {
        return "shelf_cartoon"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2003 is the request code of the detail screen opened on tap, and 3002 is that of the
        // shelf manager opened on long press. Returning from either one reloads the rows.
        if (requestCode == 2003 || requestCode == 3002) {
            initData()
        }
    }

    override fun initData() {
        getShelfData()
        // The server sync runs only with a non-empty token; local rows are shown either way.
        if (QUtils.user.token != "") {
            getServiceData()
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // Keeps up to 200 off-screen row views for reuse instead of rebinding them.
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        rootView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        rootView.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(context!!, 5f),
                true
            )
        )
        val itemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                // When QUtils.isFastClick returns false, the tap is dropped.
                if (!QUtils.isFastClick()) return
                System.out.println("章节ID: " + mDataList!![position].id)

                //跳转详情
                val intent = Intent(
                    context,
                    VideoDetailsActivity::class.java
                )
                // position indexes mDataList, which is the same list given to the adapter by
                // setList, so the tapped row's name, web_id and chapter_index (sent as
                // "playIndex") match what is shown.
                intent.putExtra("name", mDataList!![position].name)
                intent.putExtra("web_id", mDataList!![position].web_id)//站点ID
                intent.putExtra("playIndex", mDataList!![position].chapter_index)
                startActivityForResult(intent, 2003)
            }
        }
        // A long press on any row opens the manager with type "video". The row's tag is only
        // logged, but it must parse as an integer or toInt throws.
        val itemLongClick = View.OnLongClickListener { v ->
            LogUtils.log(
                "shelfBook",
                "长按了适配器" + v.tag.toString().toInt()
            )
            val intent = Intent(mActivity, ShelfMangerActivity::class.java)
            intent.putExtra("type", "video")
            startActivityForResult(intent, 3002)
            true
        }

        // The adapter starts with a null list; rows arrive later through setList in getShelfData
        // or in the server callback.
        mAdapter = ShelfCartoonAdapter(activity!!, null, itemClick, itemLongClick)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        rootView.findViewById<ConstraintLayout>(R.id.shelf_default).setOnClickListener(MyClick())
        // Set here so the refresh handler can clear it; getShelfData later replaces it with the
        // database result.
        mDataList = ArrayList()
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A refresh resets paging and only re-reads the local store; the server is not
                    // queried again here.
                    page = 1
                    pagejs = 0
                    mDataList!!.clear()
                    getShelfData()
                }
            })
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // For example, after a refresh page is 1 and pagejs is 0, so 1 >= 0 shows the
                    // no-more toast, ends the load and turns load-more off for this layout.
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

    override fun click(view: View?, what: Int) {
        // Only the placeholder's id triggers a reload; taps on other views do nothing.
        when (view!!.id) {
            com.sjm.baozi.R.id.shelf_default -> {
                getShelfData()
            }
        }
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            // Message 1000 from the handler reloads the local rows; the clear is followed by a
            // full reassignment inside getShelfData.
            1000 -> {//加载收藏数据
                println("刷新影视收藏信息   +++++      ")
                mDataList?.clear()
                getShelfData()
            }
        }
    }

    /**
     * type 3 影视
     * 数据库获取收藏数据
     */
    private fun getShelfData() {
        // The result replaces mDataList entirely, so each call shows exactly what the local store
        // holds for type "3".
        mDataList = SqlDataUtils.selectShelf("3")
        if (mDataList!!.size > 0) {
            mAdapter.setList(mDataList!!)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE
        } else {
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
        // Both finish calls run on every path, so whichever gesture started this read is ended,
        // including when the list is empty.
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * page    页码
     * size    分页大小
     *
     * 网络拉取收藏
     */
    private fun getServiceData() {
        val map = mutableMapOf<String, Any>()
        // page is 0 on the first load and 1 after a refresh; the page size is fixed at 30.
        map["page"] = page
        map["size"] = 30
        RClient.getImpl(mActivity!!, false).getVideoCases(map, object : ResponseCallBack<BaseBean<VideoBean>> {
            override fun fail(msg: String?) {
                // Rows of this device stay on show when the server cannot be reached.
                if (mDataList!!.size > 0) return
                // Otherwise a failed request shows the empty placeholder and hides the list.
                rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
                rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            }

            override fun success(resultBean: BaseBean<VideoBean>?) {
                val sqlList = mutableListOf<BookBean>()
                // A server entry is kept only when no current row has the same name. For example,
                // server names A, B, C against local A give sqlList B, C.
                for (i in 0 until resultBean!!.list!!.size) {
                    val name = resultBean.list!![i].vod_name
                    var sign = true
                    for (j in mDataList!!.indices) {
                        if (name == mDataList!![j].name) {
                            sign = false
                            break
                        }
                    }
                    if (sign) {
                        val bean = resultBean.list!![i]
                        sqlList.add(bean.toBookBean())
                    }
                }
                // When every server entry is already present, nothing is shown or stored.
                if (sqlList.size > 0) {
                    // New rows are appended after the local ones and shown before they are written
                    // to the store.
                    mDataList!!.addAll(sqlList)
                    mAdapter!!.setList(mDataList!!)
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE
                    for (i in sqlList.indices) {
                        // The converted beans are the same objects that were added to mDataList,
                        // so setting book_read_type to 3 marks both the shown rows and the stored
                        // rows as videos.
                        sqlList[i].book_read_type = 3
                        LogUtils.log(
                            "fragmentShelf",
                            "添加结果：" + SqlDataUtils.addShelf(sqlList[i])
                        )
                    }
                }
            }
        })
    }
}
