/*
 * Shows a list of site rules for one content type, first from the rules cached by CatchUtils and
 * then, on pull-to-refresh, from the server. The type comes from the launching intent and decides
 * whether a refresh calls getBookRuleData or getComicRuleData. Both fetches take one path: cache
 * the returned rule list, clear the adapter list, turn each rule into a WebSiteBean that is saved
 * through SqlDataUtils and appended to the adapter, then stop the refresh and load-more
 * indicators. onCreate must build the views before loading data, because the data step uses the
 * adapter and dialog that initView creates.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.other.LinearLayoutDecoration
import com.talnodex.yuelai.ui.adapter.WebsiteListAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.LoadDialogFragment
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.LogUtils

import kotlinx.android.synthetic.main.common_activity_reccycler.*

class WebsiteManageActivity : BaseActivity() {

    // Created in initView and used with !! everywhere else, so nothing may touch it before
    // initView has run.
    private var mAdapter: WebsiteListAdapter? = null
    private var loadDialog: DialogFragment? = null
    // Rule type read from the intent in initView; getRefreshData acts only on "book" or "comic".
    private var mType: String = ""
    lateinit var mListWebSite: MutableList<WebSiteBean>

    override fun getStateView(): View? {
        return top_view_state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_reccycler)

        // Order matters: initData dereferences mAdapter and dismisses loadDialog, and initView
        // creates both.
        initView()
        initData()
    }

    private fun initData() {
        mListWebSite = ArrayList<WebSiteBean>()
        // Cached rules for the type; a null result returns at once and leaves the list empty.
        var webRule = CatchUtils.getAllRule(mType) ?: return
        for (i in webRule.indices) {
            var site = WebSiteBean().apply {
                // Each cached rule maps field by field onto a WebSiteBean: id widened to Long,
                // then name, url, init as state and star as score.
                id = webRule[i].id.toLong()
                web_name = webRule[i].name
                web_url = webRule[i].url
                web_state = webRule[i].init
                web_score = webRule[i].star
            }
            mAdapter!!.setList(site)
        }

        // Stops both indicators and hides the dialog shown in initView once the cached rows are in
        // place.
        recyclerview.refreshComplete()
        recyclerview.loadMoreComplete()
        loadDialog?.dismiss()
    }

    private fun initView() {
        top_back.setOnClickListener(MyClick())
        top_title.text = "站源管理"
        top_menu_view.visibility = View.VISIBLE
        root_layout.setBackgroundColor(getColor(R.color.color_f4))

        // toString turns a missing extra into the text "null", which matches neither type in
        // getRefreshData.
        mType = intent.getStringExtra("type").toString()
        // Dismisses any earlier dialog before a new full-screen one is shown; initData dismisses
        // it again.
        loadDialog?.dismiss()
        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        loadDialog!!.show(supportFragmentManager, "")

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL

        recyclerview.setLoadingListener(loadingListener)
        // Load-more is off, so pull-to-refresh is what calls getRefreshData; onLoadMore would send
        // the same request.
        recyclerview.setLoadingMoreEnabled(false)
        recyclerview.layoutManager = manager
        recyclerview.addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(
                    this,
                    20f
                ), true
            )
        )
        // The adapter starts with a null list and is filled one row at a time through setList.
        mAdapter = WebsiteListAdapter(this, null, onItemClick)
        mAdapter!!.setShowType(1)
        recyclerview.adapter = mAdapter
    }

    var onItemClick: OnRecyclerViewClickListener = object : OnRecyclerViewClickListener {
        override fun click(position: Int) {
            // Logs the tapped row; the position indexes the adapter's own list.
            LogUtils.log("website_result", "${mAdapter!!.list!![position]}")
        }
    }

    private val loadingListener = object : SCRecyclerView.LoadingListener {
        override fun onRefresh() {
            getRefreshData()
        }

        override fun onLoadMore() {
            getRefreshData()
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> {
                finish()
            }
        }
    }

    fun getBookRuleData() {
        var map = LinkedHashMap<String, Any>()
        RClient.getImpl(mActivity).getWebRule(map, object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
            override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                // The rule list is cached under "book" before each site is written to the
                // database and listed anew. A null body or null list throws here, before the
                // indicators are reset.
                CatchUtils.setAppRule("book",resultBean!!.list!!)
                // Clearing first makes a refresh replace the rows instead of adding to those
                // loaded from the cache.
                mAdapter!!.list?.clear()
                for (i in resultBean.list!!) {
                    var site = WebSiteBean().apply {
                        id = i.id.toLong()
                        web_name = i.name
                        web_url = i.url
                        web_state = i.init
                        web_score = i.star
                    }
                    // Each site is saved to the database as well as shown in the list.
                    SqlDataUtils.addWebsite(site)
                    mAdapter!!.setList(site)
                }
                recyclerview.refreshComplete()
                recyclerview.loadMoreComplete()
            }

            // On failure the list keeps its current rows; only the indicators are stopped.
            override fun fail(msg: String?) {
                recyclerview.refreshComplete()
                recyclerview.loadMoreComplete()
            }
        })
    }

    fun getComicRuleData() {
        var map = LinkedHashMap<String, Any>()
        RClient.getImpl(mActivity!!).getComicRule(map, object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
            override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                CatchUtils.setAppRule("comic",resultBean!!.list!!)
                // Same path as the book fetch, with the rules cached under "comic".
                mAdapter!!.list?.clear()
                for (i in resultBean.list!!) {
                    var site = WebSiteBean().apply {
                        id = i.id.toLong()
                        web_name = i.name
                        web_url = i.url
                        web_state = i.init
                        web_score = i.star
                    }
                    SqlDataUtils.addWebsite(site)
                    mAdapter!!.setList(site)
                }
                recyclerview.refreshComplete()
                recyclerview.loadMoreComplete()
            }

            override fun fail(msg: String?) {
                recyclerview.refreshComplete()
                recyclerview.loadMoreComplete()
            }
        })
    }

    fun getRefreshData() {
        // Exact string match on the intent type picks the request; any other type sends none.
        if (mType == "book") {
            getBookRuleData()
        } else if (mType == "comic") {
            getComicRuleData()
        }
    }

}
