/*
 * Builds a download-management screen with one tab button and one pager page for each enabled
 * kind: book (tag 0) and comic (tag 1). The radio group and the ViewPager keep each other in step.
 * Checking a button saves its kind through CatchUtils and moves the pager; swiping the pager
 * checks the matching button. On start, the saved kind is checked again. The top-right text flips
 * an edit state, either when tapped (after broadcasting the current kind) or on handler message
 * 3001.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.iterator
import androidx.viewpager.widget.ViewPager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.adapter.MyFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.talnodex.yuelai.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_menu_record.*

class FragmentDownload : BaseActivity() {

    // False shows "编辑" and true shows "取消"; only updateEditState changes it.
    private var edit_state = false
    private var showModule = 0
    // Kind tag of the checked button (0 or 1 here), first filled from the saved moduleSite and
    // sent as the broadcast "type".
    private var index_view = 0
    // Pages are appended in the same order as their buttons, so page index equals button position.
    private val childListFragment = ArrayList<BaseFragment>()

    override fun addHandler(): String {
        return "record"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu_record)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).text = "下载管理"

        findViewById<TextView>(R.id.top_right1_text).text = "编辑"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        // The !! throws if the module switch has not been loaded; each kind is added only when its
        // flag is 1.
        if (QUtils.mModuleSwitch!!.book == 1) {
            ViewUtils.addButtonView(rg_class_view, 0, "小说", 3)
            childListFragment.add(FragmentDownloadBook())
        }
        if (QUtils.mModuleSwitch!!.comic == 1) {
            ViewUtils.addButtonView(rg_class_view, 1, "漫画", 3)
            childListFragment.add(FragmentDownloadComic())
        }

        record_pager.adapter =
            MyFragmentAdapter(supportFragmentManager, childListFragment)
        record_pager.setOnPageChangeListener(pagerChange())

        rg_class_view.setOnCheckedChangeListener { group, checkedId ->
            for (view in group) {
                val radioButton = view as RadioButton
                if (checkedId == radioButton.id) {
                    // The tag is read from the checked child; e.g. with only comic enabled, the
                    // comic button has tag 1 but sits at position 0.
                    index_view = radioButton.tag as Int
                    break
                }
            }
            // Saving here means the next opening of this screen restores the same kind through
            // getAppParams.
            CatchUtils.setAppParams(index_view)
            // The tag is the kind; the page is the button's place among the enabled kinds.
            record_pager.currentItem = group.indexOfChild(group.findViewById(checkedId))
        }

        StatusBarUtils.setStatusBarTheme(true, this)
        index_view = CatchUtils.getAppParams().moduleSite
        // A saved site of 2 is not restored here. Any other value checks the button of that kind,
        // if it is enabled, which fires the listener above.
        if (index_view != 2) {
            rg_class_view.findViewWithTag<View>(index_view)?.let { rg_class_view.check(it.id) }
            record_pager.currentItem=rg_class_view.indexOfChild(rg_class_view.findViewWithTag(index_view))
        }
    }

    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // RadioGroup.check ignores an id that is already checked, and ViewPager does not
                // reselect its current page, so this listener and the group's listener stop after
                // one round.
                rg_class_view.check(rg_class_view.getChildAt(position).id)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        when (msg.what) {
            3001 -> {
                // Same flip as a tap on the top-right text, but without sending the broadcast.
                updateEditState()
            }

        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state);
    }

    override fun click(v: View?, arg:Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.top_right1_text -> {
                // Receivers get the current kind before the label flips, e.g. type 1 when the
                // comic tab is showing.
                val intent = Intent("com.mine.download")
                intent.putExtra("type", index_view)
                mActivity.sendBroadcast(intent)
                updateEditState()
            }
        }
    }

    // Each call inverts the state; starting from false, one call sets true and shows "取消", a
    // second call shows "编辑" again.
    fun updateEditState() {
        edit_state = !edit_state
        findViewById<TextView>(R.id.top_right1_text).text =
            if (edit_state) "取消" else "编辑"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("下载记录返回监听************************")
        when (resultCode) {
            3005 -> {
                // The !! throws if no handler is registered under "record_cartoon"; any other
                // result code is ignored.
                QUtils.handlers["record_cartoon"]!!.sendEmptyMessage(3001)
            }
        }
    }
}
