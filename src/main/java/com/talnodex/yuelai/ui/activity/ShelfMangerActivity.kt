/*
 * Lets the user pick saved shelf items of one kind and delete them. The "type" extra sets mType,
 * which selects both the rows read from the local shelf table and the server delete call that is
 * used. Taps on rows go to the adapter's choose, which fills its deleteList. The delete button
 * opens a confirm dialog that leads to deleteShelf: it removes the rows locally, then, for books
 * and comics only, on the server, and on success reloads the list through delResultSelect.
 * getShelfData closes the screen whenever the reloaded shelf is empty, so deleting every item ends
 * the activity.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.ui.adapter.ShelfAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils

class ShelfMangerActivity : BaseActivity() {

    /**
     * Rows last read from the local shelf table for mType; getShelfData replaces it on every
     * reload and also hands it to the adapter.
     */
    private var mDataList: List<BookBean>? = null
    private var mType = 0
    /**
     * Tracks only the label of the select-all button; what chooseAll does to the selection is
     * decided inside the adapter.
     */
    private var selectAllNext = true
    private lateinit var adapter: ShelfAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shelf_manger_acitvity)
        initView()
        initData()
    }


    private fun initView() {
        val titleTv = findViewById<TextView>(R.id.top_title)
        titleTv.text = "编辑书架"

        val backTv = findViewById<TextView>(R.id.top_back)
        backTv.setOnClickListener(MyClick())

        val tvDelete = findViewById<TextView>(R.id.tv_delete)
        tvDelete.setOnClickListener(MyClick())

        val selectAll = findViewById<TextView>(R.id.select_all)
        selectAll.setOnClickListener(MyClick())

        val linearLayoutManager = LinearLayoutManager(mActivity)
        //设置为垂直布局，这也是默认的
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        val stringExtra = intent.getStringExtra("type")
        // The extra maps "book" to 1, "comic" to 2, "video" and "voice" (whose shelf shows the
        // video rows) to 3 and anything else to 0. The value is also passed as a string key to
        // the local shelf table.
        mType = when (stringExtra) {
            "book" -> 1
            "comic" -> 2
            "video", "voice" -> 3
            else -> 0
        }
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager
        val layoutDecoration =
            LinearLayoutDecoration(QUtils.dip2px(mActivity, 5f), true)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(layoutDecoration)
        // The row listener toggles the row in the adapter and then shows the new size of
        // deleteList on the delete button, for example "删除(2)" after two rows are picked.
        adapter = ShelfAdapter(mActivity, null, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                adapter.choose(position)
                val tvDelete = findViewById<TextView>(R.id.tv_delete)
                tvDelete.text = "删除(${adapter.deleteList.size})"
            }

        }, null)
        adapter.type = mType
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

    }
    private fun initData() {
        getShelfData()
    }


    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    /**
     * Handles the back, select-all and delete buttons of this screen, matching them by the ids of
     * com.sjm.baozi.R.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.select_all -> {
                adapter.chooseAll()
                // selectAllNext is true when the next tap selects all, so the label is set to the
                // opposite action before the flag flips.
                if (selectAllNext) {
                    findViewById<TextView>(R.id.select_all).text = "取消全选"
                } else {
                    findViewById<TextView>(R.id.select_all).text = "全选"
                }
                selectAllNext = !selectAllNext
            }
            com.sjm.baozi.R.id.tv_delete -> {
                GetDialog.commonConfirmPop(mActivity,
                        "删除书库",
                        "确认删除选中内容！",
                        object : GetDialog.OnClick {
                            override fun click(pos: Int) {
                                // Position 0 of the dialog does nothing; any other position runs
                                // deleteShelf.
                                when (pos) {
                                    0 -> {
                                    }
                                    else -> deleteShelf()
                                }
                            }

                        })

            }
        }

    }

    /**
     * The local rows are removed first, one by one. A server failure is only logged, so those rows
     * stay deleted on the device but the list is not reloaded.
     */
    private fun deleteShelf() {
        val deleteList = adapter.deleteList
        if (deleteList.size == 0) {
            return
        }
        // Each name is wrapped in double quotes, so picking A and B makes name.contentToString()
        // give ["A", "B"], which is sent as the "name" field.
        val name = arrayOfNulls<String>(deleteList.size)
        for (i in deleteList.indices) {
            SqlDataUtils.deleteShelf(deleteList[i].name, mType.toString())
            name[i] = "\"" + deleteList[i].name + "\""
        }
        val map = LinkedHashMap<String, Any>()
        map["type"] = "cases"
        map["name"] = name.contentToString()
        if (mType == 1) {
            //书籍删除
            RClient.getImpl(mActivity).getBookDel(map, object : ResponseCallBack<BookBean> {
                override fun success(resultBean: BookBean?) {

                    delResultSelect()
                }

                override fun fail(msg: String?) {
                    LogUtils.log("shelfMangerActivity", "异常：$msg")
                }
            })
        } else if (mType == 2) {
            //漫画删除
            RClient.getImpl(mActivity).getComicDel(map, object : ResponseCallBack<ComicBean> {
                override fun success(resultBean: ComicBean?) {
                    delResultSelect()
                }

                override fun fail(msg: String?) {
                    LogUtils.log("shelfMangerActivity", "异常：$msg")
                }
            })
        } else {
            // Video rows are deleted on this device only (no vod/del call).
            delResultSelect()
        }
    }

    private fun delResultSelect() {
        ToastUtils.showMessage(mActivity, "删除成功")
        val tvDelete = findViewById<TextView>(R.id.tv_delete)
        tvDelete.text = "删除"
        getShelfData()
    }

    /**
     * After a deletion, an empty result closes the screen. Execution still goes on, so the
     * empty-state view is shown before the activity finishes.
     */
    private fun getShelfData() {
        mDataList = SqlDataUtils.selectShelf(mType.toString())
        if (mDataList!!.size == 0) {
            finish()
        }
        LogUtils.log("shelfBook", mDataList.toString())
        if (mDataList!!.size > 0) {
            adapter.books = mDataList!!
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.iv_no_data).visibility = View.GONE
            // mode is set only when there are rows to show.
            adapter.mode = true
        } else {
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.iv_no_data).visibility = View.VISIBLE
        }
    }

}
