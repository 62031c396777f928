/*
 * Loads the list of book sources from the server, then adds one radio button and one child page
 * per source, in the same order as mList. Picking a radio button moves the ViewPager, and
 * selecting a page checks the matching button. A switch holds a separate male/female choice for
 * each source: it is saved in mWebState under the current index and broadcast with the source's
 * name. The switch is hidden for sources whose female_url is empty.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.RadioButton

import androidx.viewpager.widget.ViewPager

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.adapter.FindBookFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.LogUtils

import kotlinx.android.synthetic.main.fragment_find_book.*
import kotlinx.android.synthetic.main.fragment_find_book.view.*

class FragmentFindBook : BaseFragment() {
    // Pages are added in the same loop as the buttons, so a page index, a button index and an
    // mList index all refer to the same source.
    private val childListFragment = ArrayList<BaseFragment>()
    private val mList = ArrayList<WebSiteBean>()
    // Keys are source indices, set to false for each source when the list arrives; onPageSelected
    // reads them with !!, so an index without an entry would throw.
    private var mWebState = mutableMapOf<Int, Boolean>() //选中状态的站源，默认男生
    // Starts at 0 and changes only in onPageSelected; the switch listener uses it to pick which
    // source's state and name to record.
    private var selected_index = 0

    override fun initView(rootView: View) {
        println("书架.....initView......")
        rootView.sw_change.setOnCheckedChangeListener { _, isChecked ->
            changeGirlMan(isChecked)
            // The state is saved even when no broadcast is sent, and the broadcast is skipped
            // while mList is still empty.
            mWebState[selected_index] = isChecked
            if (mList.isNotEmpty()) {
                val intent = Intent("com.find.book")
                intent.putExtra("name", mList[selected_index].web_name)
                intent.putExtra("isChecked", isChecked)
                mActivity!!.sendBroadcast(intent)
            }
        }
        // The checked button's tag must be its Int page index, or the cast fails.
        rootView.rg_source_view.setOnCheckedChangeListener { radioGroup, _ ->
            val radioButton = mActivity!!.findViewById(radioGroup.checkedRadioButtonId) as RadioButton
            rootView.vp_pager.currentItem = radioButton.tag as Int
        }
    }

    override fun initData() {
        println("搜索站源.....initData......")
        val params = LinkedHashMap<String, @JvmSuppressWildcards Any>()
        RClient.getImpl(mActivity!!).getBookWeb(params, object : ResponseCallBack<BaseBean<WebSiteBean>> {
            override fun fail(msg: String?) {
                LogUtils.log("fragmentCity", msg)
            }

            override fun success(resultBean: BaseBean<WebSiteBean>?) {
                LogUtils.log("fragmentCity", "请求成功！" + resultBean!!.list)
                // Entries are appended, so each successful response adds to what mList already
                // holds.
                mList.addAll(resultBean.list!!)
                for ((index, web) in resultBean.list!!.withIndex()) {
                    mWebState[index] = false
                    ViewUtils.addButtonView(rootView!!.rg_source_view, index, web.web_name, 2)
                    // Only the first button is checked, so the first source starts selected.
                    if (index == 0) {
                        rg_source_view.check(rg_source_view.getChildAt(0).id)
                    }
                    childListFragment.add(FragmentFindCommonSource(web, "book"))
                }
                LogUtils.log("findBook", mWebState.toString())
                // The page listener is attached only after the adapter, so the first source's switch
                // is settled here, as onPageSelected does for the others.
                if (mList.isNotEmpty() && mList[0].female_url == "") {
                    sw_change.visibility = View.GONE
                    sw_select_girl.visibility = View.GONE
                    sw_select_man.visibility = View.GONE
                }
                // With an empty source list the pager gets no adapter and no page listener.
                if (childListFragment.size > 0) {
                    rootView!!.vp_pager.adapter = FindBookFragmentAdapter(childFragmentManager, childListFragment)
                    rootView!!.vp_pager.setOnPageChangeListener(pagerChange())
                }

            }
        })
    }

    //滑动tab滑动后联动业务
    fun pagerChange():ViewPager.OnPageChangeListener{
        return object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            /**
             * For example, selecting page 2 checks button 2, sets selected_index to 2 and restores
             * the switch state saved for source 2.
             */
            override fun onPageSelected(index: Int) {
                rootView!!.rg_source_view.check(rootView!!.rg_source_view.getChildAt(index).id)
                selected_index = index
                if(mList[index].female_url == ""){
                    sw_change.visibility = View.GONE
                    sw_select_girl.visibility = View.GONE
                    sw_select_man.visibility = View.GONE
                }else{
                    sw_change.visibility = View.VISIBLE
                    changeGirlMan(mWebState[index]!!)
                    // selected_index is already updated, so if this changes the switch, its
                    // listener saves the same value under the right source and broadcasts it
                    // again.
                    rootView!!.sw_change.isChecked = mWebState[index]!!
                }
            }
        }
    }

    /**
     * 切换男生/女生标签的显示
     */
    fun changeGirlMan(isChecked: Boolean){
        // true shows only the girl label and false shows only the man label.
        if (isChecked){
            sw_select_man.visibility = View.GONE
            sw_select_girl.visibility = View.VISIBLE
        }else{
            sw_select_man.visibility = View.VISIBLE
            sw_select_girl.visibility = View.GONE
        }
    }

    // Moving the pager lets onPageSelected update the radio group to match.
    override fun click(view: View?, index: Int) {
        rootView!!.vp_pager.currentItem = index
    }

    override fun dealMessage(msg: Message) {
        // This has no branches, so every message is ignored.
        when (msg.what) {
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_find_book
    }

}
