/*
 * Hosts the reading-history screen: one tab and one child page for each content kind that
 * QUtils.mModuleSwitch enables, in the fixed order novels, comics, video, audio. Each radio
 * button's tag is its kind number, while the pager uses the button's position among the enabled
 * kinds, so the two differ when an earlier kind is off. The selected kind is saved through
 * CatchUtils on every tab change and restored when the screen is built. The clear button
 * broadcasts the kind with the action com.mine.history.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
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

/**
 * Des: 阅读记录
 */
class FragmentReadRecord : BaseActivity() {

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun addHandler(): String {
        return "record"
    }

    private val childListFragment: ArrayList<BaseFragment> = ArrayList<BaseFragment>()
    /**
     * Kind number from 0 to 3 of the checked tab, not its page position.
     */
    private var index_view = 0
    private var showModule = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("阅读历史返回监听************************")
        when (resultCode) {
            // Result code 3005 is passed on as message 3001 to the handler registered under
            // record_cartoon; the !! throws if no handler is registered there.
            3005 -> {
                QUtils.handlers["record_cartoon"]!!.sendEmptyMessage(3001)
            }
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> {
                finish()
            }

            com.sjm.baozi.R.id.top_right1_text ->{
                var intent = Intent("com.mine.history")
                // Sends the selected kind, so receivers get 0 to 3 whichever kinds are enabled.
                intent.putExtra("type", index_view)
                mActivity.sendBroadcast(intent)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_menu_record)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        var top_title: TextView = findViewById(R.id.top_title)
        top_title.text = "阅读历史"

        var top_right1_text: TextView = findViewById(R.id.top_right1_text)
        top_right1_text.text = "清空"
        findViewById<TextView>(R.id.top_right1_text).setTextColor(this.getColor(R.color.color_99))
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())

        if(QUtils.mModuleSwitch?.book == 1) {
            // The second argument is the kind number. Buttons and pages are both appended in the
            // same order, so child i of the group matches page i.
            ViewUtils.addButtonView(findViewById(R.id.rg_class_view), 0, "小说", 3)
            childListFragment.add(FragmentRecordBook())
        }
        if(QUtils.mModuleSwitch?.comic == 1){
            ViewUtils.addButtonView(findViewById(R.id.rg_class_view), 1, "漫画", 3)
            childListFragment.add(FragmentRecordCartoon())
        }
        if(QUtils.mModuleSwitch?.vod == 1){
            ViewUtils.addButtonView(findViewById(R.id.rg_class_view), 2, "影视", 3)
            childListFragment.add(FragmentRecordVideo())
        }
        if(QUtils.mModuleSwitch?.music == 1){
            ViewUtils.addButtonView(findViewById(R.id.rg_class_view), 3, "听书", 3)
            childListFragment.add(FragmentRecordVoice())
        }
        // Set up after every page is added; with all kinds disabled the list is empty and the
        // pager has no pages.
        findViewById<ViewPager>(R.id.record_pager).adapter = MyFragmentAdapter(supportFragmentManager, childListFragment)
        findViewById<ViewPager>(R.id.record_pager).setOnPageChangeListener(pagerChange())

        // Registered before the saved kind is restored below, so the restoring check also runs
        // this listener.
        findViewById<RadioGroup>(R.id.rg_class_view).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                for (view in group!!) {
                    val rb: RadioButton = view as RadioButton
                    if (checkedId == rb.id) {
                        index_view = rb.tag as Int
                        break
                    }
                }
                // Saving on every change makes reopening the screen return to this kind. For
                // example, with novels off, comics is child 0 with tag 1 and video is child 1 with
                // tag 2; checking video saves 2 and shows page 1.
                CatchUtils.setAppParams(index_view)
                // The tag is the kind; the page is the button's place among the enabled kinds.
                findViewById<ViewPager>(R.id.record_pager).currentItem = group.indexOfChild(group.findViewById(checkedId))
            }
        })

        StatusBarUtils.setStatusBarMode(true, this)

        index_view = CatchUtils.getAppParams().moduleSite
        // A saved kind without a button returns null and no button is checked; the page below is
        // then -1, which ViewPager clamps to the first page.
        findViewById<RadioGroup>(R.id.rg_class_view).findViewWithTag<View>(index_view)?.let { button ->
            findViewById<RadioGroup>(R.id.rg_class_view).check(button.id)
        }
        // Sets the page outright, so the pager matches the restored kind whether or not the
        // listener ran.
        findViewById<ViewPager>(R.id.record_pager).currentItem = findViewById<RadioGroup>(R.id.rg_class_view).let { it.indexOfChild(it.findViewWithTag(index_view)) }

    }


    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Uses the page position as the child index, as the radio listener does for the
                // page.
                findViewById<RadioGroup>(R.id.rg_class_view).check(findViewById<RadioGroup>(R.id.rg_class_view).getChildAt(position).id)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }


}
