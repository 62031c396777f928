/*
 * Robolectric checks of app-wide pieces, each run against the local backend from
 * TestSupport.backend(); setUp calls it before every test so the backend address is set. The tests
 * cover the application start, kept settings in CatchUtils, callback delivery in ServiceImpl,
 * scraping by a website rule, shelf rows in SqlDataUtils and the paging of SCRecyclerView. Replies
 * arrive asynchronously, so most checks wait with TestSupport.waitUntil, which idles the main
 * looper between polls.
 */
package com.talnodex.yuelai

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.net.ServiceImpl
import com.talnodex.yuelai.ui.base.MyApplication
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shared layer: the application start, kept settings, reply handling, scraping, the shelf table and the list view. */
@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {
    /**
     * Read through RuntimeEnvironment on each use, because Robolectric builds a fresh application
     * for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun setUp() {
        // Only the first call starts the server; later calls return the same one.
        TestSupport.backend()
    }

    @Test
    fun applicationStartsWithManifestResourcesAndFont() {
        assertTrue(MyApplication.instance === app)
        assertNotNull(app.scoreTypeFace)
        // Compared with a fixed string, so a change of the app version must be mirrored here.
        assertEquals("1.2.9", QUtils.verName)
        assertEquals("YueLai", app.getString(R.string.app_name))
    }

    @Test
    fun catchUtilsKeepsUserConfigAndRulesAcrossANewInstance() {
        CatchUtils.login(User().apply { uid = 7; token = "t7"; tel = "13800000007" })
        CatchUtils.setAppConfig(InitBean().apply { statsAppKey = "" })
        CatchUtils.setAppRule("book", listOf(WebsiteRuleBean().apply { id = 11; name = "site" }))
        // init runs again after the writes, so the values must come back from storage rather than
        // from fields already in memory.
        CatchUtils.init(app)
        assertEquals("13800000007", CatchUtils.getUser().tel)
        assertEquals("site", CatchUtils.getOneRule(11, "book").name)
        assertEquals(1, CatchUtils.getAllRule("book").size)
        CatchUtils.logout()
        // After logout the stored user has an empty token rather than being null.
        assertEquals("", CatchUtils.getUser().token)
    }

    /**
     * Records whichever callback fires. done lets waitUntil stop on either outcome, and the
     * assertions then check that only one of ok and failed was set.
     */
    private class Reply<T> : ResponseCallBack<T> {
        var ok: T? = null
        var failed: String? = null
        var done = false
        override fun success(resultBean: T?) { ok = resultBean; done = true }
        override fun fail(msg: String?) { failed = msg; done = true }
    }

    @Test
    fun serviceRepliesEndInSuccessOrFailAndMinusOneNotifiesMain() {
        val ok = Reply<InitBean>()
        ServiceImpl().init(HashMap(), ok)
        TestSupport.waitUntil { ok.done }
        assertNotNull(ok.ok)
        assertNull(ok.failed)

        val refused = Reply<User>()
        // A login the backend refuses. The test needs only that fail carries a non-empty message.
        ServiceImpl().login(mapOf("tel" to "10000000000", "pass" to "x"), refused)
        TestSupport.waitUntil { refused.done }
        assertNull(refused.ok)
        assertTrue(refused.failed!!.isNotEmpty())

        val seen = ArrayList<Int>()
        QUtils.handlers["main"] = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) { seen.add(msg.what) }
        }
        // refuseNext makes the backend answer the next call with code -1 and this text. The app
        // must then fail the callback with the server's text and also send message 1004 to the
        // "main" handler.
        TestSupport.backend().refuseNext(-1, "登录已失效")
        val expired = Reply<User>()
        ServiceImpl().userInfo(HashMap(), expired)
        TestSupport.waitUntil { expired.done && seen.isNotEmpty() }
        assertEquals("登录已失效", expired.failed)
        assertEquals(listOf(1004), seen)
        // Removed so that later tests do not post to a handler tied to this test's list.
        QUtils.handlers.remove("main")
    }

    @Test
    fun webDataUtilsReadsABookFromItsPageByTheRule() {
        val rules = Reply<com.talnodex.yuelai.bean.BaseBean<WebsiteRuleBean>>()
        ServiceImpl().getWebRule(HashMap(), rules)
        TestSupport.waitUntil { rules.done }
        val rule = rules.ok!!.list!![0]
        val book = BookBean()
        // Runs on its own thread, joined for at most 20 seconds. If the scrape takes longer, the
        // checks below read a BookBean that is not yet filled.
        val worker = Thread { WebDataUtils.getWebDataByRule(rule, "星河旧梦", book) }
        worker.start()
        worker.join(20000)
        // The chapter list address must lie under the rule's base url.
        assertTrue(book.chapter_list_url.startsWith(rule.url))
        assertTrue(book.author.isNotEmpty())
        assertTrue(book.describe.isNotEmpty())
        assertTrue(book.new_chapter.isNotEmpty())
    }

    @Test
    fun shelfRowsAreAddedUpdatedSelectedAndDeletedPerKind() {
        val book = BookBean().apply { name = "A"; book_read_type = 1; chapter_index = 0 }
        // addShelf returns 1 when it adds a row and 0 when it updates one. The second call for A
        // shows this: it returns 0 and changes chapter_index from 0 to 3 in place.
        assertEquals(1, SqlDataUtils.addShelf(book))
        assertEquals(1, SqlDataUtils.addShelf(BookBean().apply { name = "B"; book_read_type = 2 }))
        book.chapter_index = 3
        assertEquals(0, SqlDataUtils.addShelf(book))
        val novels = SqlDataUtils.selectShelf("1")!!
        assertEquals(listOf("A"), novels.map { it.name })
        assertEquals(3, novels[0].chapter_index)
        SqlDataUtils.deleteShelf("A", "1")
        assertTrue(SqlDataUtils.selectShelf("1")!!.isEmpty())
        assertEquals(1, SqlDataUtils.selectShelf("2")!!.size)
        // An empty kind gives null, not an empty list.
        assertNull(SqlDataUtils.selectShelf(""))
    }

    @Test
    fun listViewAsksForMoreAtTheEndAndRefreshesOnAPullAtTheTop() {
        // A bare Activity just hosts the list. The view is measured and laid out by hand at 400 by
        // 800 px, so 30 rows of 100 px (3000 px) overflow it.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = SCRecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(p: android.view.ViewGroup, t: Int) =
                object : RecyclerView.ViewHolder(android.widget.TextView(p.context).apply { height = 100 }) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, i: Int) {}
            override fun getItemCount() = 30
        }
        var refresh = 0
        var more = 0
        list.setLoadingListener(object : SCRecyclerView.LoadingListener {
            override fun onRefresh() { refresh++ }
            override fun onLoadMore() { more++ }
        })
        activity.setContentView(list, android.view.ViewGroup.LayoutParams(400, 800))
        val exactly = android.view.View.MeasureSpec.EXACTLY
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, exactly), android.view.View.MeasureSpec.makeMeasureSpec(800, exactly))
        list.layout(0, 0, 400, 800)
        // One down/up pair from y 100 to y 700, which is a 600 px pull starting at the top.
        fun pull() {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 100f, 0))
            list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200f, 700f, 0))
        }
        // Two pulls give one refresh: while a refresh is running, another pull does not call
        // onRefresh until refreshComplete.
        pull(); pull()
        assertEquals(1, refresh)
        list.refreshComplete()
        pull()
        assertEquals(2, refresh)
        // The second refresh is still running, so scrolling to the end must not ask for more.
        list.scrollBy(0, 5000)
        assertEquals(0, more)
        list.refreshComplete()
        // Once the refresh ends, scrolling back to the end yields exactly one onLoadMore,
        // including the extra scrollBy at the bottom.
        list.scrollBy(0, -100); list.scrollBy(0, 100)
        list.scrollBy(0, 100)
        assertEquals(1, more)
        list.loadMoreComplete()
        // loadMoreComplete lets the list ask again, so the next return to the end calls onLoadMore
        // a second time.
        list.scrollBy(0, -300); list.scrollBy(0, 300)
        assertEquals(2, more)
        list.loadMoreComplete()
        // With loading more disabled, reaching the end no longer calls onLoadMore.
        list.setLoadingMoreEnabled(false)
        list.scrollBy(0, -300); list.scrollBy(0, 300)
        assertEquals(2, more)
    }
}
