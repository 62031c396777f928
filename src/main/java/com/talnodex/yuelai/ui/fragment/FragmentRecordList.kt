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
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.ui.adapter.ReadRecordAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils

/**
 * One tab of FragmentReadRecord: the read_history rows of one kind (b_type), newest first. The
 * host's 清空 broadcasts "com.mine.history" with the checked tab's module code (0 book, 1 comic,
 * 2 vod, 3 music); the tab of that code clears its kind. Message 3001 and coming back from the
 * title (2003) reload the list, since the saved position may have moved.
 */
abstract class FragmentRecordList(private val bType: Int, private val module: Int) : BaseFragment() {
    protected var mDataList: MutableList<BookBean> = ArrayList()
    private lateinit var mAdapter: ReadRecordAdapter

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.getIntExtra("type", -1) == module) {
                SqlDataUtils.delReadHistory(bType)
                getRecordData()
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
        recyclerView.addItemDecoration(LinearLayoutDecoration(QUtils.dip2px(context!!, 5f), true))
        mAdapter = ReadRecordAdapter(mActivity!!, null, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                if (!QUtils.isFastClick()) return
                openRecord(mDataList[position])
            }
        })
        mAdapter.setType(bType)
        recyclerView.adapter = mAdapter
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity!!.registerReceiver(receiver, IntentFilter("com.mine.history"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            mActivity!!.registerReceiver(receiver, IntentFilter("com.mine.history"))
        }
    }

    override fun initData() {
        getRecordData()
    }

    fun getRecordData() {
        mDataList = SqlDataUtils.selectReadHistory(bType.toString()).toMutableList()
        mAdapter.list = mDataList
        mAdapter.notifyDataSetChanged()
        rootView!!.findViewById<View>(R.id.no_message).visibility =
            if (mDataList.size > 0) View.GONE else View.VISIBLE
    }

    /** Opens the title where it was left, for result 2003. */
    protected abstract fun openRecord(book: BookBean)

    override fun click(v: View?, arg: Int) {}

    override fun dealMessage(msg: Message) {
        if (msg.what == 3001) getRecordData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2003) getRecordData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered with the view, in initView.
        if (rootView != null) mActivity!!.unregisterReceiver(receiver)
    }
}
