/*
 * Shows one pager page per comic source site fetched from the server, with a radio tab for each
 * site and a switch that flips between a girl and a man label. initData loads the site list, then
 * fills mList, mWebState, the radio tabs and childListFragment in the same index order, and only
 * then attaches the pager adapter and page listener. Tab clicks move the pager, and page swipes
 * move the tab and restore that site's switch. Each switch change is broadcast with the site's
 * name. The fragment stays registered on EventBus from onCreate to onDestroy.
 */
package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import android.os.Bundle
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
import com.talnodex.yuelai.bean.MessageEvent
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.adapter.FindBookFragmentAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.ViewUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentFindComic() : BaseFragment() {
    /**
     * One child page per site. Its index matches the position in mList, the radio child index and
     * the mWebState key.
     */
    private val childListFragment: ArrayList<BaseFragment> = arrayListOf()
    /**
     * Current pager position, used as the key into mList and mWebState. Only onPageSelected
     * changes it, so it stays 0 until the first page change.
     */
    private var selected_index = 0

    private val mList = arrayListOf<WebSiteBean>()


    /**
     * 记录每个网站是男频还是女频
     */
    private var mWebState = mutableMapOf<Int, Boolean>()

    override fun getLayout(): Int {
        return R.layout.fragment_find_comic
    }

    /**
     * 控制性别view切换
     */
    fun changeGirlMan(isGirl: Boolean) {
        // Exactly one of the two labels is visible after this call.
        if (isGirl) {
            requireView().findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.sw_select_girl).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.sw_select_man).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE

        }
    }

    override fun initView(rootView: View) {
        println("漫画书架.....initView......")
        rootView.findViewById<SwitchButton>(R.id.sw_change).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                changeGirlMan(isChecked)
                // The state is saved per site so that onPageSelected can restore the switch when
                // the user returns to this page.
                mWebState[selected_index] = isChecked
                // Nothing is broadcast before the site list has loaded, because
                // mList[selected_index] would be out of range.
                if (mList.isNotEmpty()) {
                    // The "name" and "isChecked" extras let a receiver tell which site changed and
                    // to which state.
                    val intent = Intent("com.find.book")
                    intent.putExtra("name", mList[selected_index].web_name)
                    intent.putExtra("isChecked", isChecked)
                    mActivity!!.sendBroadcast(intent)
                }
            }
        })

        rootView.findViewById<RadioGroup>(R.id.rg_source_view).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // The cast below needs each radio button's tag to be the Int page index.
                val  radioButton : RadioButton = mActivity!!.findViewById<RadioButton>(group!!.checkedRadioButtonId)
                //current是viewPaper对应的fragment的index值
                rootView.findViewById<ViewPager>(R.id.vp_pager).currentItem = radioButton.tag as Int
            }
        })
    }

    override fun dealMessage(msg: Message) {
        when (msg.what) {
        }
    }

    override fun initData() {
        println("书架.....initData......")
        // The request is sent with an empty parameter map, and the site list is built only in
        // success.
        RClient.getImpl(mActivity!!).getComicWeb(mutableMapOf(), object : ResponseCallBack<BaseBean<WebSiteBean>> {
            override fun success(resultBean: BaseBean<WebSiteBean>?) {
                LogUtils.log("fragmentCity", "请求成功！" + resultBean!!.list)
                mList.addAll(resultBean.list!!)
                for(i in 0 until resultBean.list!!.size) {
                    val w = resultBean.list!![i]
                    // Every site starts unchecked. For example, three sites give keys 0, 1 and 2,
                    // all false.
                    mWebState[i] = false
                    // The button index i is the same index the pager page and mList use, so tab
                    // and page stay paired.
                    ViewUtils.addButtonView(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view), i,  w.web_name, 2)
                    if (i == 0) {
                        // The first tab is checked as soon as it exists, so a tab is marked before
                        // any swipe.
                        rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).getChildAt(0).id)
                    }
                    // Each child page receives its own site bean and the "comic" type.
                    childListFragment.add(FragmentFindCommonSource(w, "comic"))
                }
                // selected_index is still 0 here. The page listener is attached only after the
                // adapter, so the first site's switch visibility is settled here rather than in
                // onPageSelected.
                if (mList.isNotEmpty() && mList[selected_index].female_url == "") {
                    rootView!!.findViewById<SwitchButton>(R.id.sw_change).visibility = View.GONE
                    rootView!!.findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE
                    rootView!!.findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
                }
                // With an empty site list, the pager gets neither an adapter nor a listener.
                if (childListFragment.size > 0) {
                    rootView!!.findViewById<ViewPager>(R.id.vp_pager).adapter = FindBookFragmentAdapter(childFragmentManager, childListFragment)
                    // This setter installs a single listener and replaces any earlier one.
                    rootView!!.findViewById<ViewPager>(R.id.vp_pager).setOnPageChangeListener(pagerChange())
                }
            }

            override fun fail(msg: String?) {
                LogUtils.log("fragmentCity", msg)
            }
        })
    }
    fun pagerChange(): ViewPager.OnPageChangeListener{
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // The child at position is the matching tab because the buttons were added in page
                // order.
                rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).check(rootView!!.findViewById<RadioGroup>(R.id.rg_source_view).getChildAt(position).id)
                selected_index = position
                //没有女频地址时隐藏男女切换
                if (mList[position].female_url == "") {
                    requireView().findViewById<SwitchButton>(R.id.sw_change).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.sw_select_girl).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.sw_select_man).visibility = View.GONE
                } else {
                    requireView().findViewById<SwitchButton>(R.id.sw_change).visibility = View.VISIBLE
                    // The label is set first, then the switch. Setting isChecked can run the
                    // switch listener, which writes the same value back to mWebState and may
                    // broadcast it.
                    changeGirlMan( mWebState[position]!!)
                    rootView!!.findViewById<SwitchButton>(R.id.sw_change).isChecked = mWebState[position]!!
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with the unregister in onDestroy. onMessageEvent runs on the
        // main thread.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Only code 5002 gets a log line. Null events and all other codes are ignored.
        if (event != null) {
            when (event.code) {
                5002 -> {
                    LogUtils.log("22222" , "requestInteractionAd")
                }
            }
        }
    }

    override fun click(v: View?, arg: Int) {
        // No view ids are handled, so every click is a no-op.
        when (v!!.id) {
        }
    }
}
