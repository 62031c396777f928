/*
 * Builds a two-level video source browser: initData fetches a list of sites and adds one radio
 * button per site to rg_source_view. It also checks the first site's button and builds that site's
 * category buttons, with one FragmentFindCommonSource page per category in the ViewPager. Picking
 * a site rebuilds the categories and pager, and picking a category moves the pager. Swiping a page
 * checks the matching category button, so menu and pager stay in step. mList and the two selected
 * indexes are shared state that sendBroadcastToShow reads to broadcast the chosen site and
 * category.
 */
package com.talnodex.yuelai.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.viewpager.widget.ViewPager

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.MessageEvent
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.adapter.FindBookFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.LogUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentFindVideo : BaseFragment() {
    override fun getLayout(): Int {
        return R.layout.fragment_find_video
    }
    private var childListFragment: ArrayList<BaseFragment> = ArrayList()
    private val mList = ArrayList<WebSiteBean>()
    /**
     * The site index into mList, read from the checked site button's tag; selected_two_index below
     * is the category index within that site's type_arr.
     */
    private var selected_one_index = 0
    private var selected_two_index = 0
    private var mAdapter: FindBookFragmentAdapter? = null
    override fun dealMessage(msg: Message) {
        when (msg.what) {
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
        }
    }

    override fun initData() {
        // The map is empty, so the site request carries no parameters.
        val params: MutableMap<String, Any> = LinkedHashMap()
        RClient.getImpl(mActivity!!)
                .getVideoWeb(params, object : ResponseCallBack<BaseBean<WebSiteBean>> {
                    override fun fail(msg: String?) {
                        LogUtils.verbose("fragmentCity",msg)
                    }
                    override fun success(resultBean: BaseBean<WebSiteBean>?) {
                        LogUtils.verbose("fragmentCity","请求成功！"+resultBean!!.list)
                        mList.addAll(resultBean.list!!)
                        // The loop index i is given to addButtonView and later read back from the
                        // button's tag as an index into mList.
                        for (i in 0 until resultBean.list!!.size){
                            val webSiteBean = resultBean.list!![i]
                            ViewUtils.addButtonView(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view),i,webSiteBean.web_name,2)
                            if (i==0){
                                // Only the first site is checked and has its categories built at
                                // load time; the other sites get buttons only.
                                rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).getChildAt(0).id)
                                addMenuButton(webSiteBean)
                            }
                        }
                        // childListFragment is filled by addMenuButton, so it stays empty when the
                        // list is empty or the first site has no categories, and then no adapter
                        // is set.
                        if (childListFragment.size>0) {
                            rootView!!.findViewById<ViewPager>(R.id.vp_pager).setAdapter(FindBookFragmentAdapter(childFragmentManager, childListFragment))
                            rootView!!.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
                        }
                    }
                })
    }

    override fun initView(rootView: View) {
        // On a site change, this rebuilds that site's categories and pages and resets the category
        // index to 0. It broadcasts only when type_arr is non-empty, because sendBroadcastToShow
        // indexes type_arr[selected_two_index].
        rootView.findViewById<RadioGroup>(R.id.rg_source_view).setOnCheckedChangeListener { group, checkedId -> // 处理选择事件 切换二级菜单
            val checkedRadioButton = mActivity!!.findViewById<RadioButton>(group!!.checkedRadioButtonId)
            selected_one_index = checkedRadioButton.tag as Int
            val webSiteBean = mList[selected_one_index]
            LogUtils.verbose("rg_source_view",
                "二级菜单位置：$webSiteBean"
            )
            addMenuButton(webSiteBean)
            // A new adapter is required because addMenuButton replaced childListFragment with a
            // fresh list and set the pager adapter to null.
            rootView.findViewById<ViewPager>(R.id.vp_pager).setAdapter(FindBookFragmentAdapter(childFragmentManager, childListFragment))
            rootView.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
            selected_two_index = 0
            if (webSiteBean.type_arr.isNotEmpty()) sendBroadcastToShow()
        }
        // Category clicks move the pager, and onPageSelected checks the button back. This does not
        // loop, because RadioGroup.check on the already checked id returns without firing, and
        // setCurrentItem to the current page selects nothing new.
        rootView.findViewById<RadioGroup>(R.id.rg_classify_view).setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = mActivity!!.findViewById<RadioButton>(group!!.checkedRadioButtonId)
            selected_two_index = checkedRadioButton.tag as Int
            // For example, tapping the button with tag 2 shows page 2, the third category's
            // FragmentFindCommonSource.
            rootView.findViewById<ViewPager>(R.id.vp_pager).setCurrentItem(selected_two_index)
            LogUtils.verbose("fragmentFindVideo", "当前位置：$selected_one_index --- $selected_two_index")
            sendBroadcastToShow()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Only events with code 5001 are acted on, and they are only logged.
        if (event!=null && event.code == 5001){

            LogUtils.verbose("11111","requestInteractionAd")
        }

    }


    /**
     * 添加二级菜单栏
     */
    private fun addMenuButton(webSiteBean: WebSiteBean) {
        // Buttons, the page list and the adapter are all reset before the early return below, so a
        // site without categories leaves no stale pages from the previous site.
        rootView!!.findViewById<RadioGroup>(R.id.rg_classify_view).removeAllViews()
        childListFragment = ArrayList()
        rootView!!.findViewById<ViewPager>(R.id.vp_pager).adapter = null
        // A site with no categories gets an empty secondary menu and no pages.
        if (webSiteBean.type_arr.size == 0) return
        for (j in 0 until webSiteBean.type_arr.size) {
            rootView!!.findViewById<RadioGroup>(R.id.rg_classify_view).let {
                ViewUtils.addButtonView(
                        it,
                        j,
                        webSiteBean.type_arr[j]!!.name,
                        4
                )
                // Category j gets button tag j and page j, which keeps button positions and page
                // positions one to one.
                childListFragment.add(FragmentFindCommonSource(webSiteBean, "video", webSiteBean.type_arr[j]!!.url, j))
                LogUtils.verbose("fragmentFindVideo", "查看的影视地址：" + webSiteBean.type_arr[j]!!.url)
            }
        }
    }

    fun pagerChange():ViewPager.OnPageChangeListener{
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                                        positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                LogUtils.verbose("onPageSelected", position.toString())
                // getChildAt(position) relies on the page count matching the number of category
                // buttons, which addMenuButton maintains.
                rootView!!.findViewById<RadioGroup>(R.id.rg_classify_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_classify_view).getChildAt(position).id)
            }
        }
    }

    fun sendBroadcastToShow(){
        val intent = Intent("com.find.video")
        // This reads the site at selected_one_index and the category at selected_two_index, and
        // sends that category's url, its index and the whole site bean under the action set above.
        intent.putExtra("url",mList[selected_one_index].type_arr[selected_two_index]!!.url)
        intent.putExtra("index",selected_two_index)
        intent.putExtra("video", mList[selected_one_index])
        mActivity!!.sendBroadcast(intent)
    }
}
