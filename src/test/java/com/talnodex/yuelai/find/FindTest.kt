package com.talnodex.yuelai.find

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.net.ServiceImpl
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.activity.WebsiteManageActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Find tab, web search, site sources, book details and chapter directory against the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class FindTest {
    @Before
    fun setUp() {
        TestSupport.backend()
    }

    private class Reply<T> : ResponseCallBack<T> {
        var ok: T? = null
        var done = false
        override fun success(resultBean: T?) { ok = resultBean; done = true }
        override fun fail(msg: String?) { done = true }
    }

    /** The backend's rules of a kind, as the app keeps them at start (rules cache and website_table). */
    private fun rules(type: String, vararg extra: WebsiteRuleBean): List<WebsiteRuleBean> {
        val reply = Reply<BaseBean<WebsiteRuleBean>>()
        when (type) {
            "book" -> ServiceImpl().getWebRule(HashMap(), reply)
            "comic" -> ServiceImpl().getComicRule(HashMap(), reply)
            else -> ServiceImpl().getVideoRule(HashMap(), reply)
        }
        TestSupport.waitUntil { reply.done }
        val list = reply.ok!!.list!! + extra
        CatchUtils.setAppRule(type, list)
        for (r in list) SqlDataUtils.addWebsite(WebSiteBean().apply { web_url = r.url; web_name = r.name; web_state = r.init })
        return list
    }

    /** A second site with the same pages, reached by another host name. */
    private fun otherSite(rule: WebsiteRuleBean): WebsiteRuleBean =
        Gson().fromJson(Gson().toJson(rule), WebsiteRuleBean::class.java)
            .apply { id = rule.id + 1; name = "镜像站"; url = rule.url.replace("127.0.0.1", "localhost") }

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun pull(rv: View) {
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 400f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, 800f, 0))
    }

    private fun changeSource(name: String, webId: Int): WebsiteListActivity {
        val intent = Intent().putExtra("bookName", name).putExtra("web_id", webId).putExtra("type", "book")
        val a = Robolectric.buildActivity(WebsiteListActivity::class.java, intent).setup().get()
        TestSupport.waitUntil { a.v<View>(R.id.iv_load).visibility == View.GONE }
        return a
    }

    @Test
    fun sourceManagerRefetchesRulesAndItsSwitchTurnsASiteOff() {
        var a = Robolectric.buildActivity(WebsiteManageActivity::class.java, Intent().putExtra("type", "book")).setup().get()
        val empty = a.v<RecyclerView>(R.id.recyclerview)
        assertEquals(0, empty.adapter!!.itemCount)
        pull(empty)
        TestSupport.waitUntil { CatchUtils.getAllRule("book").isNotEmpty() }
        val rule = CatchUtils.getAllRule("book")[0]
        assertEquals(1, SqlDataUtils.selectWebsite(rule.url))

        a = Robolectric.buildActivity(WebsiteManageActivity::class.java, Intent().putExtra("type", "book")).setup().get()
        val row = rows(a.v<RecyclerView>(R.id.recyclerview)).single()
        assertEquals(rule.name, row.v<TextView>(R.id.newest_chapter).text.toString())
        val sw = row.v<SwitchButton>(R.id.sw_button)
        assertTrue(sw.isChecked)
        sw.performClick()
        assertFalse(sw.isChecked)
        assertEquals(0, SqlDataUtils.selectWebsite(rule.url))
    }

    @Test
    fun changeOfSourceListsTheSitesThatFoundTheTitleAndReturnsTheOtherOne() {
        val rule = rules("book")[0]
        val other = otherSite(rule)
        rules("book", other)
        val a = changeSource("星河旧梦", rule.id)
        val rv = a.v<RecyclerView>(R.id.recycler_layout)
        assertEquals("站源列表(2)", a.v<TextView>(R.id.tv_hint).text.toString())
        assertEquals(View.GONE, a.v<View>(R.id.no_message).visibility)
        val shown = rows(rv)
        assertEquals(listOf("来源：${rule.name}", "来源：镜像站"), shown.map { it.v<TextView>(R.id.item_source).text.toString() })
        shown[0].performClick()
        assertFalse(a.isFinishing)
        shown[1].performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(other.id, shadowOf(a).resultIntent.getIntExtra("web_id", 0))
        assertEquals(other.url, shadowOf(a).resultIntent.getStringExtra("web_url"))
    }

    @Test
    fun changeOfSourceKeepsOnlyExactTitlesFromEnabledSites() {
        val rule = rules("book")[0]
        val other = otherSite(rule)
        rules("book", other)
        SqlDataUtils.updateWebsite(WebSiteBean().apply { web_url = other.url; web_state = 0 })
        var a = changeSource("星河旧梦", rule.id)
        assertEquals(listOf(rule.id), (a.v<RecyclerView>(R.id.recycler_layout).adapter as com.talnodex.yuelai.ui.adapter.WebsiteListAdapter).list!!.map { it.webId })

        a = changeSource("星河", rule.id)
        assertEquals(0, a.v<RecyclerView>(R.id.recycler_layout).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.v<View>(R.id.no_message).visibility)
    }
}
