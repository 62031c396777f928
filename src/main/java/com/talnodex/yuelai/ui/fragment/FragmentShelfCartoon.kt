/*
 * Shows the comic shelf as a vertical list. The list is filled from the local shelf database and,
 * when the user token is not empty, merged with the comic collection fetched from the server.
 * getShelfData reloads the whole list from the database each time, then switches between the list
 * and the empty placeholder. getServiceData appends server entries whose name is not already in
 * the list and saves them to the local shelf. Reloads are triggered by handler message 1000, a tap
 * on the placeholder, pull-to-refresh, and returning from the reader or the shelf manager.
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
import com.talnodex.yuelai.comic.ui.ComicReadActivity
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
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class FragmentShelfCartoon : BaseFragment() {

    private var mDataList: MutableList<BookBean>? = null
    private lateinit var mAdapter: ShelfCartoonAdapter

    /**
     * page is sent to the server as the page parameter. Load-more only advances it while it is
     * below pagejs, and refresh resets the pair to 1 and 0.
     */
    var page =0
    var pagejs =0

    protected override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            // A tap on the empty placeholder acts as a retry and reloads the local shelf.
            com.sjm.baozi.R.id.shelf_default -> getShelfData()
            else -> {}
        }
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)

        if (msg.what == 1000) {
            println("刷新漫画书架信息   +++++      ")
            // This clears the current list object; getShelfData then replaces the reference with a
            // fresh query result.
            mDataList?.clear()
            getShelfData() //刷新
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_shelf
    }

    override fun addHandler(): String {
        return "shelf_cartoon"
    }

    override fun initData() {

        getShelfData() //获取漫画书架信息
        // The server collection is requested only when a token is set, and only after the local
        // rows are loaded, so its duplicate check has them to compare against.
        if(QUtils.user.token!=""){
            getServiceData()  //获取服务器漫画收藏
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        val manager =  LinearLayoutManager(activity)
        manager.orientation =LinearLayoutManager.VERTICAL

        // Keeps up to 200 off-screen item views cached instead of rebinding them.
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setItemViewCacheSize(200)
        rootView.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)

        rootView.findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = false
        rootView.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = manager
        rootView.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(context!!,5f),true)
        )

        // The adapter starts with a null list and is filled later through setList. Both the click
        // and the long-press open screens with request codes 2003 and 3002, and onActivityResult
        // re-runs initData for both.
        mAdapter = ShelfCartoonAdapter(activity!!, null, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
               // isFastClick returning false means the tap came too soon after the previous one,
               // so it is ignored.
               if(!QUtils.isFastClick())return
                System.out.println("章节ID: ${mDataList!![position].id}")
                val intent = Intent(context, ComicReadActivity::class.java)
                intent.putExtra("comic", mDataList!![position])
                startActivityForResult(intent,2003)
            }
        },{
            //长按
            LogUtils.log("shelfBook","长按了适配器${it!!.tag.toString().toInt()}")
            val intent = Intent(mActivity, ShelfMangerActivity::class.java)
            intent.putExtra("type","comic")
            startActivityForResult(intent,3002)
            // Returning true consumes the long press, so no normal click follows it.
            true
        })
        rootView.findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter

        rootView.findViewById<ConstraintLayout>(R.id.shelf_default).setOnClickListener(MyClick())

        mDataList = ArrayList()
        //刷新和加载
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {

            page = 1
            pagejs = 0
            mDataList!!.clear()
            getShelfData()
        })
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener( OnLoadMoreListener {
            // Example: after a refresh, page is 1 and pagejs is 0. Since 1 >= 0, the toast is
            // shown and load-more is switched off instead of fetching.
            if (page >= pagejs) {
                ToastUtils.showMessage(context!!,"没有更多数据了")
                it.finishLoadMore()
                it.setEnableLoadMore(false)
            } else {
                page += 1
                getShelfData() //获取书架信息
            }
        })
    }

    /**
     * 获取服务器漫画收藏
     */
    private fun getServiceData(){
        val params = LinkedHashMap<String, Any>()
        params["page"] =page
        // The server is asked for up to 30 entries from the current page.
        params["size"] =30

        RClient.getImpl(mActivity!!,false).getComicCases(params,object : ResponseCallBack<BaseBean<BookBean>>{
            override fun fail(msg: String?) {
                // Rows of this device stay on show when the server cannot be reached.
                if (mDataList!!.size > 0) return
                // On failure the empty placeholder is shown and the list is hidden, when no local
                // rows were loaded.
                rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
                rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            }
            override fun success(resultBean: BaseBean<BookBean>?) {

                val addList = ArrayList<BookBean>()

                // Compares every server entry with every current row by name, so a server comic
                // with the same name as a shelf row is skipped.
                for (i in 0 until resultBean!!.list!!.size){
                    var isAdd =true
                    for (j in 0 until mDataList!!.size){
                        if(resultBean.list!![i].name ==mDataList!![j].name){
                            isAdd =false
                            break
                        }
                    }
                    if(isAdd){
                        //关键漫画地址
                        resultBean.list!![i].chapter_list_url = resultBean.list!![i].chapter_url
                        addList.add(resultBean.list!![i])
                    }
                }
                //添加到书籍列表 把添加到书架
                if(addList.size>0){
                    mDataList!!.addAll(addList)

                    // The adapter gets the whole merged list, local rows first and then the new
                    // server rows.
                    mAdapter!!.setList(mDataList!!)

                    rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
                    rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE

                    for (i in 0 until addList.size){
                        // book_read_type is set to 2, the same value getShelfData passes to
                        // selectShelf, before each new row is written to the local shelf.
                        addList[i].book_read_type = 2
                        LogUtils.log("fragmentShelf","添加结果："+SqlDataUtils.addShelf(addList[i]))
                    }
                }

            }
        })
    }


    /**
     * 获取书架漫画信息
     */
    private fun getShelfData() {
        // Replaces the list reference with the database result, dropping any server rows that were
        // not saved.
        mDataList = SqlDataUtils.selectShelf("2")
        if (mDataList!!.size > 0) {
            mAdapter!!.setList(mDataList!!)
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.GONE
        }else{
            rootView!!.findViewById<ConstraintLayout>(R.id.shelf_default).visibility = View.VISIBLE
            rootView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
        // Both the refresh and load-more animations are stopped, whichever gesture started the
        // reload.
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore() //完成加载
        rootView!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh() //完成刷新
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the reader or the shelf manager reloads both the local and the server
        // data.
        if(requestCode == 2003 ||requestCode==3002){
            initData()
        }
    }
}
