/*
 * Shows a shelf list of saved entries in a RecyclerView and swaps to an empty-state view when the
 * list has no rows. Local rows come from SqlDataUtils.selectShelf. When the user token is
 * non-empty, initData also requests a page from getVideoCases and turns each item whose vod_name
 * matches no current entry name into a BookBean. Those new entries are appended to the list and
 * stored through SqlDataUtils.addShelf. Pull-to-refresh, load-more, a tap on the empty view,
 * handler message 1000 and a return from request codes 2003 or 3002 all reload the list. initView
 * must run before getShelfData, because mAdapter is lateinit and initView sets it.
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
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class FragmentShelfVoice : BaseFragment() {


    /**
     * Holds the rows on screen: each getShelfData call replaces the whole list, while
     * getServiceData extends it in place, so the duplicate check compares against whatever the
     * last local load returned.
     */
    private var mDataList: MutableList<BookBean>? = null
    private lateinit var mAdapter: ShelfCartoonAdapter
    /**
     * Starts at 0, so the first getServiceData call asks for page 0; a refresh sets it to 1.
     */
    var page = 0
    var pagejs = 0 //总页数
    /**
     * v must be non-null, because the !! throws otherwise; a tap on the empty-state view reloads
     * the local list.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.shelf_default -> {
                getShelfData()
            }
        }
    }

    /**
     * Message 1000 empties the current list and reloads it from the local store; any other code
     * gets only the base handling.
     */
    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when(msg.what){
            1000->{
                println("刷新影视收藏信息   +++++      ")
                mDataList?.clear()
                getShelfData()
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_shelf
    }

    /**
     * Local rows load first so that getServiceData's duplicate check has them to compare against;
     * the remote request runs only when QUtils.user.token is non-empty.
     */
    override fun initData() {
        getShelfData()
        if(QUtils.user.token != ""){
            getServiceData()
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // Keeps up to 200 off-screen item views bound before they go back to the shared recycled
        // pool.
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setNestedScrollingEnabled(false)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setLayoutManager(linearLayoutManager)
        // Item spacing is 5 dp converted to pixels, which needs a non-null context.
        rootView.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(LinearLayoutDecoration(
            QUtils.dip2px(
                context!!, 5f
            ), true))
        // The adapter starts with no list; getShelfData and getServiceData fill it through
        // setList.
        mAdapter = ShelfCartoonAdapter(activity!!, null, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                // Taps are dropped when QUtils.isFastClick() returns false. The position indexes
                // mDataList, which stays aligned with the adapter because both are set through
                // setList(mDataList).
                if (!QUtils.isFastClick()) {
                    return
                }
                println("章节ID: " + mDataList!![position].id)
            }
        }, object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // The view tag must parse as an Int or toInt throws; request code 3002 brings
                // control back through onActivityResult, which reloads the data.
                LogUtils.log("shelfBook", "长按了适配器" + view!!.tag.toString().toInt())
                val intent = Intent(mActivity, ShelfMangerActivity::class.java)
                intent.putExtra("type", "video")
                startActivityForResult(intent, 3002)
                return true
            }
        })
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setAdapter(mAdapter)
        rootView.findViewById<ConstraintLayout>(R.id.shelf_default).setOnClickListener(MyClick())
        // Gives the list a non-null value before any callback can run; getShelfData later replaces
        // it.
        mDataList = arrayListOf()
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object: OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                pagejs = 0
                mDataList!!.clear()
                getShelfData()
            }
        })
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // With pagejs at 0, as a refresh leaves it, any page of 0 or more takes this
                // branch; for example, page 1 >= 0 shows the message and turns load-more off.
                if (page >= pagejs) {
                    ToastUtils.showMessage(context!!,"没有更多数据了")
                    refreshLayout.finishLoadMore()
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    page++
                    getShelfData()
                }

            }
        })
    }



    /**
     * Shows either the list or the empty view depending on the row count, then ends both the
     * refresh and the load-more animations either way. rootView!! means it works only once the
     * view exists.
     */
    private fun getShelfData() {
        mDataList = SqlDataUtils.selectShelf("3")
        if (mDataList!!.size > 0) {
            mAdapter.setList(mDataList!!)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE
        } else {
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes rerun initData, which reloads the local rows and, with a token,
        // repeats the remote sync.
        if (requestCode == 2003 || requestCode == 3002) {
            initData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun addHandler(): String {
        return "shelf_cartoon"
    }

    /**
     * Asks for 30 items of the page value current at call time.
     */
    private fun getServiceData() {
        val map = mutableMapOf<String, Any>()
        map["page"] = page
        map["size"] = 30

        RClient.getImpl(mActivity!!, false).getVideoCases(map, object : ResponseCallBack<BaseBean<VideoBean>> {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                var list:MutableList<BookBean> = arrayListOf()
                // resultBean and its list must be non-null. Items are matched by vod_name against
                // name; for example, remote [A, B] with local [A] adds only B.
                for (index in resultBean!!.list!!.indices) {
                    var title=resultBean.list!![index].vod_name
                    var isAdd = true
                    for (tmpIndex in mDataList!!.indices){
                        if(title == mDataList!![tmpIndex].name){
                            isAdd = false
                            break
                        }
                    }
                    if(isAdd){
                        var bean = resultBean.list!![index]
                        list.add(bean.toBookBean())
                    }
                }
                // Nothing changes unless at least one new item came back. The same bean objects
                // are put in mDataList and then given book_read_type 3, so the shown entries carry
                // that value too.
                if(list.size>0){
                    mDataList!!.addAll(list)
                    mAdapter.setList(mDataList!!)
                    rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE
                    for(index in list.indices){
                        list[index].book_read_type = 3
                        LogUtils.log("fragmentShelf", "添加结果：" + SqlDataUtils.addShelf(list[index]))
                    }
                }
            }

            // On failure the empty view is shown and the list hidden, whatever local rows are
            // already on screen.
            override fun fail(msg: String?) {
                rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility =
                    View.VISIBLE
                rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            }
        })
    }


}
