/*
 * Hosts one child page per enabled kind (book, comic, video, voice, tags 0 to 3) in a shared
 * container and keeps exactly one of them shown. All children are added and hidden at once, and a
 * radio group then picks which one is shown. A check change restyles the buttons, posts EventBus
 * events for kinds 1 and 2, saves the kind through CatchUtils, and shows the matching page. A
 * posted runnable restores the saved kind after the view is built. The search and site-management
 * icons open activities, passing the checked kind as a name string.
 */
package com.talnodex.yuelai.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.MessageEvent
import com.talnodex.yuelai.ui.activity.WebSearchActivity
import com.talnodex.yuelai.ui.activity.WebsiteManageActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.WebDataUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class FragmentFind : BaseFragment() {
    /**
     * Kind tag of the checked button, 0 to 3, set by the check listener and by the posted restore.
     */
    private var index_view = 0
    /**
     * Same order as the buttons, so a button's position in the group indexes its page here.
     */
    private val childListFragment = ArrayList<BaseFragment>()
    val okHttpClient = OkHttpClient()
    val requestBuilder = Request.Builder()
    /**
     * Only adds hide operations to the given transaction; the caller commits it.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        for (i in 0..childListFragment.size - 1) {
            if (childListFragment.get(i) != null) {
                transaction.hide(
                    childListFragment.get(i)
                )
            }
        }
    }

    override fun addHandler(): String {
        return "city"
    }

    override fun getLayout(): Int {
        return R.layout.fragment_menu_find
    }

    /**
     * execute() blocks until the response arrives, so this must run off the main thread; the whole
     * body is read into a string before Jsoup parses it.
     */
    private fun setHttpHeader(url: String): Document {
        val request = requestBuilder
            .url(url)
            .build()
        val call = okHttpClient.newCall(request)
        val response = call.execute()
        val html = response.body!!.string()
        response.body!!.close()
        return Jsoup.parse(html)
    }

    /**
     * Adds every child and hides them all in a single commit, so nothing is visible until
     * showFragment runs. The children list must be filled first.
     */
    fun addFragment() {
        val fm: FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        // Children the system restored (after a rotation) give way to the new ones.
        for (f in fm.fragments) transaction.remove(f)
        for (i in childListFragment.indices) {
            transaction.add(
                R.id.find_fragment,
                childListFragment[i]
            )
        }
        // Hiding in the same transaction keeps newly added pages from showing together for a
        // frame.
        hideFragment(transaction)
        transaction.commit()
    }

    override fun click(v: View?, arg:Int) {

        // isFastClick returning false drops the tap entirely.
        if (!QUtils.isFastClick()) return
        var intent: Intent? = null
        when (v!!.id) {
            com.sjm.baozi.R.id.iv_search -> {
                intent = Intent(mActivity, WebSearchActivity::class.java)
                intent.putExtra("name", "")
            }
            com.sjm.baozi.R.id.website_manage -> intent = Intent(mActivity, WebsiteManageActivity::class.java)
        }
        // Page-parsing test; the thread is created but never started
        Thread {

            var doc: Document? = null

                val header_map: MutableMap<String, String>
                header_map = LinkedHashMap<String, String>()
                doc = WebDataUtils.setHttpHeader("https://www.meiju11.com/Meiju/M1154.html",header_map as HashMap<String, String>)
                LogUtils.log("fragmentFind", "请求返回$doc")
                val 名字s = WebDataUtils.getContentByRule(doc, "div[class=head] > h3")
                val 作者s = WebDataUtils.getContentByRule(
                    doc,
                    "dd[class=clearfix] > ul > li:nth-child(2)"
                )
                val 分类s = WebDataUtils.getContentByRule(
                    doc,
                    "dd[class=clearfix] > ul > li:nth-child(4)"
                )
                val 章节列表s = WebDataUtils.getContentByRule(
                    doc,
                    "div[id=playlist1] > ul > li"
                )
                val 状态s = WebDataUtils.getContentByRule(
                    doc,
                    "dd[class=clearfix] > ul > li:nth-child(7)"
                )
            val 详情 = WebDataUtils.getContentByRule(
                doc,
                "div[class=plot]"
            )
            val 主演 = WebDataUtils.getContentByRule(
                doc,
                "dd[class=clearfix] > ul > li:nth-child(1) > a"
            )
            val 图片 = doc.selectFirst("dl[class=content] > dt > a").attr("style");
            LogUtils.log("fragmentFind"+"By 名字",
                    名字s.toString()
                )
                LogUtils.log("fragmentFind"+"By 作者", 作者s.toString())
                LogUtils.log("fragmentFind"+"By 分类", 分类s.toString())
                LogUtils.log("fragmentFind"+"By 章节列表", 章节列表s.toString())
                LogUtils.log("fragmentFind"+"By 状态", 状态s.toString())
            LogUtils.log("fragmentFind"+"By 图片地址", 图片.toString())
            LogUtils.log("fragmentFind"+"By 详情", 详情.toString())
            LogUtils.log("fragmentFind"+"By 主演", 主演.toString())
        }

        // An intent exists only for the two icon ids; any other view does nothing here.
        if (intent != null&&rootView!=null&&mActivity!=null) {
            var module = ""
            // The checked id is looked up through the activity; when nothing is checked the id is
            // -1 and no button is found, so nothing starts.
            val rb: RadioButton? = mActivity!!.findViewById(
                (rootView!!.findViewById(R.id.rg_class_view) as
                        RadioGroup).getCheckedRadioButtonId())
            if (rb!=null) {
                // Maps the tag to a name, e.g. a checked button with tag 1 sends "comic"; any
                // other tag leaves module empty.
                when (rb.tag) {
                    0 -> module = "book"
                    1 -> module = "comic"
                    2 -> module = "video"
                    3 -> module = "voice"
                }
                intent.putExtra("type", module)
                startActivity(intent)
            }

        }
    }

    override fun initData() {
        // Sends 3001 only when a handler is registered under "city_book".
        if (QUtils.handlers.get("city_book") != null) {
            QUtils.handlers.get("city_book")!!.sendEmptyMessage(3001)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(rootView: View) {
        super.initView(rootView)
        rootView.findViewById<ImageView>(R.id.website_manage).setOnClickListener(MyClick())
        rootView.findViewById<ImageView>(R.id.iv_search).setOnClickListener(MyClick())
        val rgClassView: RadioGroup = rootView.findViewById(R.id.rg_class_view)
        // Buttons and pages are appended in matching order. The button tag is the kind; a page is
        // found by its button's place among them.
        if (QUtils.mModuleSwitch != null && QUtils.mModuleSwitch!!.book == 1) {
            // With no module switch loaded, no buttons or pages are added.
            ViewUtils.addButtonView(rgClassView, 0, "小说")
            childListFragment.add(FragmentFindBook())

        }
        if (QUtils.mModuleSwitch != null && QUtils.mModuleSwitch!!.comic == 1) {
            ViewUtils.addButtonView(rgClassView, 1, "漫画")
            childListFragment.add(FragmentFindComic())
        }
        if (QUtils.mModuleSwitch != null && QUtils.mModuleSwitch!!.vod == 1) {
            ViewUtils.addButtonView(rgClassView, 2, "动漫")
            childListFragment.add(FragmentFindVideo())
        }
        if (QUtils.mModuleSwitch != null && QUtils.mModuleSwitch!!.music == 1) {
            ViewUtils.addButtonView(rgClassView, 3, "听书")
            childListFragment.add(FragmentFindVoice())
        }

        // Runs once per check change, whether it comes from a tap, setChecked or check.
        rgClassView.setOnCheckedChangeListener { group, checkedId ->
            for (view in group) {
                val radioButton = view as RadioButton
                if (checkedId == radioButton.id) {
                    index_view = radioButton.tag as Int
                    // The checked button is shown at 18sp in the theme color and every other
                    // button at 14sp in black.
                    radioButton.setTextSize(18f)
                    radioButton.setTextColor(mActivity!!.getColor(R.color.theme_color))
                } else {
                    radioButton.setTextSize(14f)
                    radioButton.setTextColor(mActivity!!.getColor(R.color.black))
                }
            }

            // Kind 2 posts event 5001 and kind 1 posts 5002; kinds 0 and 3 post nothing.
            if (index_view == 2) EventBus.getDefault().post(
                MessageEvent(5001, "")
            )
            if (index_view == 1) EventBus.getDefault().post(
                MessageEvent(5002, "")
            )

            CatchUtils.setAppParams(index_view)
            // The tag is the kind; the page is the button's place among the enabled kinds.
            showFragment(childListFragment.get(group.indexOfChild(group.findViewById(checkedId))))
        }
        // Runs after the listener is set and the children exist, so the posted restore below can
        // show a page.
        addFragment();
        // Posted so the restore runs after initView returns. The saved kind's button is looked up
        // by its tag; for a kind that is switched off the first button is taken, and with no
        // buttons the restore stops.
        rgClassView.post(object : Runnable {
            override fun run() {
                index_view = CatchUtils.getAppParams().moduleSite
                // A null from getChildAt(0) becomes null through the nullable cast, so the elvis
                // returns.
                val btn: RadioButton = (rgClassView.findViewWithTag(index_view) ?: rgClassView.getChildAt(0)) as RadioButton?
                    ?: return
                // setChecked already fires the group listener; the following check finds the id
                // already checked and does nothing more.
                btn.setChecked(true)
                rgClassView.check(btn.id)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Hides every child and then shows the given one in the same transaction, so exactly one page
     * stays visible; the !! throws on null. The commit is applied asynchronously.
     */
    fun showFragment(fragment: Fragment?) {
        val fm: FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        hideFragment(transaction)
        transaction.show(fragment!!)
        transaction.commit()
    }
}
