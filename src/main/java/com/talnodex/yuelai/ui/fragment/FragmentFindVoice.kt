/*
 * Shows one page per source site fetched from the server, with a row of radio buttons and a
 * ViewPager kept in step, plus a switch that chooses between two variants of the current site.
 * initData requests the site list. Its callback fills mList, adds one button and one
 * FragmentFindCommonSource per site, and seeds each site's switch state to false. Only after that
 * does it attach the pager adapter and page listener. A radio check moves the pager, and a page
 * change re-checks the radio button and restores that page's switch state. Each switch toggle is
 * stored under the current page index and broadcast with the site name.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.adapter.FindBookFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.ViewUtils

class FragmentFindVoice : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.fragment_find_voice
    }

    override fun dealMessage(msg: Message) {
        when (msg.what) {

        }
    }


    /**
     * One child page per site, in the same order as mList and the radio buttons, so a single index
     * addresses all three.
     */
    private val childListFragment: ArrayList<BaseFragment> = ArrayList()
    private val mList: ArrayList<WebSiteBean> = ArrayList()
    /**
     * Index of the page now shown; the switch listener uses it to know which site a toggle belongs
     * to.
     */
    private var selected_index = 0
    /**
     * Switch state per page index; success stores false for every site, which is what lets
     * onPageSelected read it with !!.
     */
    private var mWebState = mutableMapOf<Int, Boolean>()

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {

        }
    }

    override fun initView(rootView: View) {
        println("漫画书架.....initView......")
        val mChange: SwitchButton = rootView.findViewById(R.id.sw_change)
        mChange.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                changeGirlMan(isChecked)
                // Stored under the page that is current when the switch changes, before any
                // broadcast.
                mWebState[selected_index] = isChecked

                //发送广播; mList stays empty until the request succeeds
                if (mList.isNotEmpty()) {
                    val intent = Intent("com.find.book")
                    intent.putExtra("name", mList[selected_index].web_name)
                    intent.putExtra("isChecked", isChecked)
                    mActivity!!.sendBroadcast(intent)
                }
            }
        })

        val rg_source: RadioGroup = rootView.findViewById(R.id.rg_source_view)
        rg_source.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val rb: RadioButton = mActivity!!.findViewById(group!!.checkedRadioButtonId)
                val vp_class: ViewPager = rootView.findViewById(R.id.vp_pager)
                // The checked button's tag, read as an Int, is the page to show.
                vp_class.currentItem = rb.tag as Int
            }
        })

    }


    /**
     * Shows exactly one of the two labels: checked shows sw_select_girl and unchecked shows
     * sw_select_man. It goes through view, so it needs the fragment's view to exist.
     */
    fun changeGirlMan(isChecked: Boolean) {
        if (isChecked) {
            view!!.findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.sw_select_girl).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.sw_select_man).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        println("书架.....initData......")
        val rq: MutableMap<String, Any> = mutableMapOf()
        RClient.getImpl(mActivity!!).getComicWeb(rq, object : ResponseCallBack<BaseBean<WebSiteBean>> {
            override fun success(resultBean: BaseBean<WebSiteBean>?) {
                LogUtils.log("fragmentCity", "请求成功！"+resultBean!!.list)
                resultBean.let { bean->
                    mList.addAll(bean.list!!)
                    bean.list!!.forEachIndexed() { index, element ->
                        mWebState[index] = false
                        ViewUtils.addButtonView(rootView!!.findViewById(R.id.rg_source_view), index, element.web_name, 2)
                        if (index == 0) {
                            // Checking the first button fires the radio listener, which asks for
                            // page 0.
                            rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).getChildAt(0).id)
                        }
                        childListFragment.add(FragmentFindCommonSource(element, "video"))
                    }

                    // Only the first site decides whether the switch and both labels start hidden,
                    // since selected_index is still 0 here; an empty female_url means that site
                    // has no second variant.
                    if(mList.isNotEmpty() && mList[selected_index].female_url == ""){
                        rootView!!.findViewById<SwitchButton>(R.id.sw_change).visibility = View.GONE
                        rootView!!.findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE
                        rootView!!.findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
                    }

                    if (childListFragment.size > 0) {
                        val vp_source: ViewPager = rootView!!.findViewById(R.id.vp_pager)
                        // The adapter and page listener are set only after all pages exist, so a
                        // failed or empty response leaves the pager without pages.
                        vp_source.adapter = FindBookFragmentAdapter(childFragmentManager, childListFragment)
                        rootView!!.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
                    }
                }
            }

            override fun fail(msg: String?) {
                LogUtils.log("fragmentCity", msg)
            }
        })

    }


    fun pagerChange(): ViewPager.OnPageChangeListener {


        return object : ViewPager.OnPageChangeListener {


            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                //模拟点击
                rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).getChildAt(position).id)
                // Set before the switch is changed below, so if setting isChecked fires the switch
                // listener, that listener stores and broadcasts under the new page.
                selected_index = position
                if(mList[position].female_url == ""){
                    view!!.findViewById<SwitchButton>(R.id.sw_change).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
                }else{
                    view!!.findViewById<SwitchButton>(R.id.sw_change).visibility = View.VISIBLE
                    // For example, page 2 saved as true hides sw_select_man, shows sw_select_girl
                    // and turns the switch on; a page whose female_url is empty hides all three
                    // instead.
                    changeGirlMan(mWebState[position]!!)
                    rootView!!.findViewById<SwitchButton>(R.id.sw_change).isChecked = mWebState[position]!!
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
    }


}
