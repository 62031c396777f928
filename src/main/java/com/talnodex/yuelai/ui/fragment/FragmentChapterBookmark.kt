/*
 * Lists a book's saved bookmarks and hands the chosen chapter index back to the hosting activity.
 * initView hides the catalog-only controls and attaches an adapter with delete enabled. initData
 * then loads the bookmarks from SqlDataUtils and either fills the adapter or shows the empty hint.
 * initData needs initView to have run first, because it uses the lateinit adapter.
 */
package com.talnodex.yuelai.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.read.adapter.ReadChapterAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.VerticalSeekBar
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.LogUtils

class FragmentChapterBookmark(val book: BookBean, val type: String) : BaseFragment() {

    private lateinit var mChapterAdapter: ReadChapterAdapter
    private var mChapterList = mutableListOf<Chapter>()
    private var showState = true

    override fun initData() {
        if (type == "book") {
            // 书籍
        } else if (type == "comic") {
            // 漫画
        }
        // The field is replaced by this list, which is also the list given to the adapter, so
        // click positions index the rows shown.
        mChapterList = SqlDataUtils.selectAllBookmark(book)
        if (mChapterList.size > 0) {
            rootView!!.findViewById<ImageView>(R.id.no_hint_text).visibility = View.GONE
            // The second argument is true for any user whose vip value is not 1.
            mChapterAdapter!!.setChapters(mChapterList, !(QUtils.user.vip == 1))
        } else {
            rootView!!.findViewById<ImageView>(R.id.no_hint_text).visibility = View.VISIBLE
        }
    }

    override fun initView(rootView: View) {
        // The layout is shared with the chapter catalog (see getLayout), so its bottom bar, seek
        // bar and chapter data block are hidden here.
        rootView.findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        rootView.findViewById<VerticalSeekBar>(R.id.verSeek).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(R.id.layout_chapter_data).visibility = View.GONE
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        mChapterAdapter = ReadChapterAdapter(mActivity, null, recycleViewClickListener, -1)
        mChapterAdapter!!.showDelete = true
        rootView.findViewById<RecyclerView>(R.id.rv_chapter).layoutManager = layoutManager
        rootView.findViewById<RecyclerView>(R.id.rv_chapter).adapter = mChapterAdapter
    }

    override fun click(v: View?, arg: Int) {

    }

    override fun getLayout(): Int {
        return R.layout.chapter_book_catalog_fragment
    }
    // recycleview点击事件
    var recycleViewClickListener: ReadChapterAdapter.OnChapterClickListener =
        object : ReadChapterAdapter.OnChapterClickListener {
            override fun click(position: Int) {
                LogUtils.log(
                    "chapter_book",
                    "当前点击：" + mChapterList[position].chapter_index
                )
                // An empty intent carries only the bookmark's chapter_index, which the caller
                // reads once the activity finishes with RESULT_OK.
                val intent = Intent()
                intent.putExtra("chapter_index", mChapterList[position].chapter_index)
                mActivity!!.setResult(Activity.RESULT_OK, intent)
                mActivity!!.finish()
            }
        }
}
