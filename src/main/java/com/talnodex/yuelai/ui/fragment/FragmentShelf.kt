/*
 * Shows a shelf screen with one tab for each enabled kind of content: book, comic, video and
 * voice. The tabs are radio buttons built from QUtils.mModuleSwitch, and each is paired with a
 * child fragment in a ViewPager. Button and page are kept in step both ways: checking a button
 * moves the pager, and selecting a page checks its button. The checked kind is held in indexView
 * and stored through CatchUtils, then read back when the view is built to reopen the last kind.
 * The search and shelf-manager buttons pass that kind on, and returning from the manager reloads
 * the shown tab.
 */
package com.talnodex.yuelai.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.iterator
import androidx.viewpager.widget.ViewPager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.activity.InviteFriendsActivity
import com.talnodex.yuelai.ui.activity.ShelfMangerActivity
import com.talnodex.yuelai.ui.activity.WebSearchActivity
import com.talnodex.yuelai.ui.adapter.ShelfFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.DrawableCenterTextView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.LogUtils

class FragmentShelf : BaseFragment() {
    /**
     * Kind of the checked tab, taken from the button's tag (0 book, 1 comic, 2 video, 3 voice); it
     * stays 0 until a button is checked, and click and onActivityResult both read it.
     */
    private var indexView = 0
    /**
     * Child pages in the order their buttons were added, so entry i is the page for pager position
     * i; it is filled once in initView before the adapter receives it.
     */
    private val childListFragment = ArrayList<BaseFragment>()

    override fun addHandler() = "shelf"

    override fun getLayout() = R.layout.fragment_menu_shelf

    override fun click(v: View?, arg: Int) {
        // The click goes on only when QUtils.isFastClick() returns true; otherwise it is dropped.
        if (!QUtils.isFastClick()) {
            return
        }
        // An indexView outside 0 to 3 gives an empty type.
        val type = when (indexView) {
            0 -> "book"
            1 -> "comic"
            2 -> "video"
            3 -> "voice"
            else -> ""
        }
        // The click ids are resolved against the com.sjm.baozi resources
        when (v!!.id) {
            com.sjm.baozi.R.id.iv_invite_view -> {
                mActivity!!.startActivity(Intent(mActivity, InviteFriendsActivity::class.java))
            }
            com.sjm.baozi.R.id.iv_search -> {
                val mIntent = Intent(mActivity, WebSearchActivity::class.java)
                mIntent.putExtra("name", "")
                mIntent.putExtra("type", type)
                mActivity!!.startActivity(mIntent)
            }
            com.sjm.baozi.R.id.iv_shelf_manager -> {
                val mIntent = Intent(mActivity, ShelfMangerActivity::class.java)
                mIntent.putExtra("type", type)
                // Request code 3002 is the one onActivityResult answers with a reload.
                startActivityForResult(mIntent, 3002)
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<ImageView>(R.id.iv_search).setOnClickListener(MyClick())
        rootView.findViewById<DrawableCenterTextView>(R.id.iv_invite_view).setOnClickListener(MyClick())
        rootView.findViewById<ImageView>(R.id.iv_shelf_manager).setOnClickListener(MyClick())
        // Kinds are added in the fixed order 0 to 3, to the buttons and to childListFragment
        // alike; with only comic and video on, for example, the list is [cartoon, video] and the
        // button tagged 2 sits at position 1. If mModuleSwitch is null, no tab is built.
        QUtils.mModuleSwitch?.let {
            if (it.book == 1) {
                rootView.findViewById<RadioGroup>(R.id.rg_class_view).let { rg ->
                    ViewUtils.addButtonView(rg, 0, "小说")
                }
                childListFragment.add(FragmentShelfBook())
            }
            if (it.comic == 1) {
                rootView.findViewById<RadioGroup>(R.id.rg_class_view).let { rg ->
                    ViewUtils.addButtonView(rg, 1, "漫画")
                }
                childListFragment.add(FragmentShelfCartoon())
            }
            if (it.vod == 1) {
                rootView.findViewById<RadioGroup>(R.id.rg_class_view).let { rg ->
                    ViewUtils.addButtonView(rg, 2, "影视")
                }
                childListFragment.add(FragmentShelfVideo())
            }
            if (it.music == 1) {
                rootView.findViewById<RadioGroup>(R.id.rg_class_view).let { rg ->
                    ViewUtils.addButtonView(rg, 3, "听书")
                }
                childListFragment.add(FragmentShelfVoice())
            }
        }
        rootView.findViewById<RadioGroup>(R.id.rg_class_view).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Every child must be a RadioButton with an Int tag, or the casts throw; the
                // checked one is enlarged and tinted and the rest are reset, so only one looks
                // selected.
                group!!.iterator().forEach {
                    val rb = it as RadioButton
                    if (checkedId == rb.id) {
                        indexView = rb.tag as Int
                        rb.textSize = 18F
                        rb.setTextColor(mActivity!!.getColor(R.color.theme_color))
                    } else {
                        rb.textSize = 14F
                        rb.setTextColor(mActivity!!.getColor(R.color.black))
                    }
                }
                // Runs on every check, including those made by swiping pages through pagerChange,
                // so the last tab shown is the one kept.
                CatchUtils.setAppParams(indexView)
                // The tag is the kind; the page is the button's place among the enabled kinds.
                rootView.findViewById<ViewPager>(R.id.vp_pager).currentItem = group.indexOfChild(group.findViewById(checkedId))
            }
        })
        // The adapter gets the list built above; buttons and pages are matched only by position,
        // so their orders must stay aligned.
        rootView.findViewById<ViewPager>(R.id.vp_pager).adapter = ShelfFragmentAdapter(childFragmentManager, childListFragment)
        rootView.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
        val item = CatchUtils.getAppParams().moduleSite
        // Restores the saved kind. Its button is checked only when that kind is enabled, since
        // findViewWithTag returns null for a kind without a button.
        rootView.findViewById<ViewPager>(R.id.vp_pager).currentItem = rootView.findViewById<RadioGroup>(R.id.rg_class_view).let { it.indexOfChild(it.findViewWithTag(item)) }
        if (rootView.findViewById<RadioGroup>(R.id.rg_class_view).findViewWithTag<View>(item) != null) {
            rootView.findViewById<RadioGroup>(R.id.rg_class_view).check(rootView.findViewById<RadioGroup>(R.id.rg_class_view).findViewWithTag<View>(item).id)
        }
    }

    /**
     * Builds one tab button whose id and tag are both index, so a checked id maps back to its
     * kind; the add is posted to the group's queue, so the button appears later, not by the time
     * this returns.
     */
    fun addButtonView(index: Int, name: String) {
        rootView!!.findViewById<RadioGroup>(R.id.rg_class_view).post {
            val item = LayoutInflater.from(mActivity).inflate(R.layout.common_menu_rb_button, null) as RadioButton
            item.id = index
            item.text = name
            item.tag = index
            FontUtils.setTextBold(item)
            item.setOnClickListener(MyClick(index))
            rootView!!.findViewById<RadioGroup>(R.id.rg_class_view).addView(item)
        }
    }

    fun pagerChange(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Checks the button at the selected position, which runs the check listener to
                // restyle the tabs and update and store indexView; position must be below the
                // button count, or getChildAt returns null and reading its id throws.
                rootView!!.findViewById<RadioGroup>(R.id.rg_class_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_class_view).getChildAt(position).id)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        }
    }

    override fun dealMessage(msg: Message) {
        // Has no cases, so every message is ignored.
        when (msg.what) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the host window to a translucent pixel format; skipped when the fragment has no
        // activity.
        activity?.window?.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3002 -> {
                when (indexView) {
                    0 -> {
                        // For the book tab, the reload is message 1000 sent to the handler stored
                        // as "shelf_book", if there is one, instead of a direct initData call.
                        QUtils.handlers["shelf_book"]?.sendEmptyMessage(1000)
                    }
                    // Any other tab: the page on show reloads, as after its own long press.
                    else -> childListFragment[rootView!!.findViewById<ViewPager>(R.id.vp_pager).currentItem].initData()
                }
            }
        }
        // Logged on every result, whatever the request code.
        LogUtils.log("fragment_", "shelf  书架返回....")
    }
}
