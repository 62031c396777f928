package com.talnodex.yuelai.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.Book
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.ui.adapter.CatchAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.utils.SqlDataUtils

/**
 * One tab of FragmentDownload: the cached titles of one kind (cache_book.cache_type) with their
 * cached / listed chapter counts. A row's button starts (1) or pauses (0) the kind's download
 * service. The host's 编辑 broadcasts "com.mine.download" with the checked tab's module code (0
 * book, 1 comic); the tab of that code turns its edit mode on or off, in which a row's button
 * deletes that title's cache (2). Message 3001 reloads the counts.
 */
abstract class FragmentDownloadList(private val cacheType: Int, private val module: Int) : BaseFragment() {
    private var mBookList: List<BookBean> = ArrayList()
    private lateinit var mAdapter: CatchAdapter

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.getIntExtra("type", -1) == module) {
                mAdapter.edit = !mAdapter.edit
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_record_list
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = CatchAdapter(mActivity!!, ArrayList(), object : OnRecyclerViewIndexClick {
            override fun click(index: Int, position: Int) {
                when (index) {
                    1 -> mActivity!!.startService(serviceIntent(mBookList[position]))
                    0 -> {
                        // The service caches every started title; stopping it pauses them all,
                        // so the rows still marked as caching are started again.
                        mActivity!!.stopService(serviceIntent(mBookList[position]))
                        for (p in mAdapter.state.keys) {
                            mActivity!!.startService(serviceIntent(mBookList[p]))
                        }
                    }
                    2 -> deleteCache(mBookList[position])
                }
            }
        })
        recyclerView.adapter = mAdapter
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity!!.registerReceiver(receiver, IntentFilter("com.mine.download"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            mActivity!!.registerReceiver(receiver, IntentFilter("com.mine.download"))
        }
    }

    override fun initData() {
        getCatchData()
    }

    /** Reads the cached titles and, for each, its listed and cached chapter counts. */
    fun getCatchData() {
        mBookList = SqlDataUtils.selectAllCacheBook(cacheType)
        val list = ArrayList<Book>()
        for (bookBean in mBookList) {
            val book = Book()
            book.id = bookBean.id.toInt()
            book.name = bookBean.name
            book.pic = bookBean.book_img
            book.chapterNumber = SqlDataUtils.selectChapterCacheCatalog(bookBean.id.toInt()).size
            book.chapterCatchNumber = SqlDataUtils.selectCacheChapterNum(bookBean.id.toInt())
            list.add(book)
        }
        mAdapter.setList(list)
        rootView!!.findViewById<View>(R.id.no_message).visibility =
            if (list.size > 0) View.GONE else View.VISIBLE
    }

    private fun deleteCache(book: BookBean) {
        GetDialog.commonConfirmPop(mActivity!!, "删除缓存", "确认删除《${book.name}》的缓存内容！", object : GetDialog.OnClick {
            override fun click(position: Int) {
                // As with the other confirm pops, 1 is the confirm choice.
                if (position == 1) {
                    SqlDataUtils.deleteCacheBook(book.id.toInt())
                    getCatchData()
                }
            }
        })
    }

    /** The intent that starts the download service of this kind for the title. */
    protected abstract fun serviceIntent(book: BookBean): Intent

    override fun click(v: View?, arg: Int) {}

    override fun dealMessage(msg: Message) {
        if (msg.what == 3001) getCatchData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered with the view, in initView.
        if (rootView != null) mActivity!!.unregisterReceiver(receiver)
    }
}
