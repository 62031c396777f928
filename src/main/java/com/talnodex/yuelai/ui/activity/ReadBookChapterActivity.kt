/*
 * Shows a book's chapter catalog and its bookmarks as two pages of a ViewPager, switched either by
 * a radio group or by swiping. onCreate sets the layout and status bar, then calls getParameter
 * before initView, because getParameter fills childListFragment from the intent and initView hands
 * that list to the adapter. A tap on a radio button sets index_view, recolors both buttons, stores
 * the index with CatchUtils.setAppParams and moves the pager. A swipe checks the matching radio
 * child, which runs the same listener.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.ui.adapter.ChapterFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.fragment.FragmentChapterBookmark
import com.talnodex.yuelai.ui.fragment.FragmentChapterCatalog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.StatusBarUtils

class ReadBookChapterActivity : BaseActivity() {

    /**
     * Page order is catalog at 0 and bookmark at 1; onPageSelected maps a page position to the
     * radio group's child at that position, so this order must match the child order in the
     * layout.
     */
    private val childListFragment = ArrayList<BaseFragment>()
    /**
     * Index of the selected tab, 0 or 1, shared by the radio listener and the pager.
     */
    private var index_view = 0
    override fun click(v: View?, arg: Int) {

    }

    override fun getStateView(): View? {
        return null
    }

    private fun getParameter() {
        // The intent must carry a BookBean under "data"; the non-null cast throws if it is missing
        // or of another type.
        val data = intent.getSerializableExtra("data") as BookBean
        // toString() turns a missing "type" extra into the text "null" instead of a null value.
        val type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.book_name).text = data.name
        childListFragment.add(FragmentChapterCatalog(data, type))
        childListFragment.add(FragmentChapterBookmark(data, type))
    }

    private fun initView() {
        findViewById<View>(R.id.v_close).setOnClickListener {
            finish()
        }
        // Page 0 is shown first, so the catalog tab starts highlighted.
        findViewById<RadioButton>(R.id.rb_catalog).setTextColor(getColor(R.color.color_42))
        findViewById<RadioGroup>(R.id.rg_menu).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                com.sjm.baozi.R.id.rb_catalog -> {
                    index_view = 0
                    findViewById<RadioButton>(R.id.rb_catalog).setTextColor(getColor(R.color.color_42))
                    findViewById<RadioButton>(R.id.rb_bookmark).setTextColor(getColor(R.color.color_99))
                }
                com.sjm.baozi.R.id.rb_bookmark -> {
                    index_view = 1
                    findViewById<RadioButton>(R.id.rb_bookmark).setTextColor(getColor(R.color.color_42))
                    findViewById<RadioButton>(R.id.rb_catalog).setTextColor(getColor(R.color.color_99))
                }
            }
            // Saves the chosen tab index before the pager moves.
            CatchUtils.setAppParams(index_view)
            findViewById<ViewPager>(R.id.vp_pager).currentItem = index_view
        }
        findViewById<ViewPager>(R.id.vp_pager).adapter = ChapterFragmentAdapter(supportFragmentManager, childListFragment)
        findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
    }

    //ViewPager 切换监听器
    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // A swipe to position 1 checks the second child, which fires the checked-change
                // listener to recolor and save. When the page change came from a tap, that button
                // is already checked, so RadioGroup.check returns without firing again and the two
                // listeners do not loop.
                findViewById<RadioGroup>(R.id.rg_menu).check(findViewById<RadioGroup>(R.id.rg_menu).getChildAt(position).id)
            }

        }
    }

    override fun finish() {
        super.finish()
        // Plays the chapter_out animation as the screen closes.
        overridePendingTransition(R.anim.chapter_out, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.read_book_chapter_activity)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        StatusBarUtils.setStatusBar(mActivity)
        getParameter()
        initView()
    }

}
