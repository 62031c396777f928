/*
 * Robolectric tests that drive the Find tab, web search, the change-of-source list, the source
 * manager, book details and the chapter directory against the backend from TestSupport.backend().
 * Most tests first call rules, which fetches one kind's rules through ServiceImpl and stores them
 * in the rules cache and website table. They then build an activity, wait for its asynchronous
 * load, and assert on views and on the intents it starts. Reply and call turn callback requests
 * into blocking calls. rows lays out a RecyclerView at a fixed size so its rows exist, and settle
 * drains the main looper.
 */
package com.talnodex.yuelai.find

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.net.ServiceImpl
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.ui.activity.BookDetailsActivity
import com.talnodex.yuelai.ui.activity.ChapterDirActivity
import com.talnodex.yuelai.ui.activity.WebSearchActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.activity.WebsiteManageActivity
import com.talnodex.yuelai.ui.adapter.WebsiteListAdapter
import com.talnodex.yuelai.ui.fragment.FragmentFind
import com.talnodex.yuelai.ui.fragment.FragmentFindCommonSource
import com.talnodex.yuelai.ui.view.FlowTagLiveList
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.video.ui.VideoDetailsActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Find tab, web search, site sources, book details and chapter directory against the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class FindTest {
    @Before
    fun setUp() {
        // Runs before every test, so each one obtains the backend before any request is made.
        TestSupport.backend()
    }

    @After
    fun tearDown() {
        // QUtils keeps these as shared static state; findTab and the details test set them, so
        // they are cleared to keep one test's module switches and init data out of the next.
        QUtils.mModuleSwitch = null
        QUtils.initBean = null
    }

    /**
     * Callback recorder: done flips on success and on fail alike, so a waiter also stops on
     * failure, with ok left null; callers that apply !! to ok then fail at that point.
     */
    private class Reply<T> : ResponseCallBack<T> {
        var ok: T? = null
        var done = false
        override fun success(resultBean: T?) { ok = resultBean; done = true }
        override fun fail(msg: String?) { done = true }
    }

    /** The backend's rules of a kind, as the app keeps them at start (rules cache and website_table). */
    private fun rules(type: String): List<WebsiteRuleBean> {
        val reply = Reply<BaseBean<WebsiteRuleBean>>()
        // "book" and "comic" each have their own endpoint; any other type, "video" included, falls
        // through to getVideoRule.
        when (type) {
            "book" -> ServiceImpl().getWebRule(HashMap(), reply)
            "comic" -> ServiceImpl().getComicRule(HashMap(), reply)
            else -> ServiceImpl().getVideoRule(HashMap(), reply)
        }
        // Blocks until either callback has run; the !! below turns a failed fetch into an
        // immediate test failure.
        TestSupport.waitUntil { reply.done }
        val list = reply.ok!!.list!!
        // Seeds both stores the way app start does: the rules cache per type, and one website row
        // per rule whose web_state copies the rule's init flag.
        CatchUtils.setAppRule(type, list)
        for (r in list) SqlDataUtils.addWebsite(WebSiteBean().apply { web_url = r.url; web_name = r.name; web_state = r.init })
        // Tests destructure this list positionally: the first entry is the site under test and the
        // second is "the other" site, so at least two rules are assumed for book.
        return list
    }

    /**
     * The !! makes a missing id fail at the lookup rather than at a later call on null.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    private fun rows(rv: RecyclerView): List<View> {
        // An unattached RecyclerView has no children until it is measured and laid out, so it is
        // given an exact 1080x1920 size; the returned list then holds only the rows that fit, in
        // layout order.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * A synthetic downward drag (y 10 → 400 → 800, 100 ms in total) sent straight to the view; in
     * the source-manager test this gesture triggers the refresh.
     */
    private fun pull(rv: View) {
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, 400f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, 800f, 0))
    }

    private fun changeSource(name: String, webId: Int): WebsiteListActivity {
        // Extras the change-of-source screen reads: the title to look for, the current site's id
        // (its row must not switch) and the kind.
        val intent = Intent().putExtra("bookName", name).putExtra("web_id", webId).putExtra("type", "book")
        val a = Robolectric.buildActivity(WebsiteListActivity::class.java, intent).setup().get()
        // The loading indicator turning GONE marks the end of the per-site lookup, so the list is
        // final once this returns.
        TestSupport.waitUntil { a.v<View>(R.id.iv_load).visibility == View.GONE }
        return a
    }

    @Test
    fun sourceManagerRefetchesTheRulesAndListsThem() {
        // Nothing has been seeded in this test, so the manager starts with an empty list.
        var a = Robolectric.buildActivity(WebsiteManageActivity::class.java, Intent().putExtra("type", "book")).setup().get()
        val list = a.v<RecyclerView>(R.id.recyclerview)
        assertEquals(0, list.adapter!!.itemCount)
        var changes = 0
        // Counts full-data notifications; the waits below show that each refresh produces two of
        // them, hence 2 after the first pull and 4 after the second.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { changes++ } })
        pull(list)
        TestSupport.waitUntil { changes == 2 }
        val rule = CatchUtils.getAllRule("book")[0]
        // The refresh also wrote the website table: the first rule's site reads 1 here, while it
        // reads 0 once it is switched off in aSiteSwitchedOffInTheSourceManagerStaysOutOfSearch.
        assertEquals(1, SqlDataUtils.selectWebsite(rule.url))
        // The refreshed rules show on the same screen; a second refresh rebinds the rows, each with its five stars.
        assertEquals(listOf(rule.name, CatchUtils.getAllRule("book")[1].name), rows(list).map { it.v<TextView>(R.id.newest_chapter).text.toString() })
        pull(list)
        TestSupport.waitUntil { changes == 4 }
        assertEquals(listOf(5, 5), rows(list).map { it.v<ViewGroup>(R.id.score_layout).childCount })
        // A fresh screen reads the stored rules instead of refetching, and lists every rule with
        // its switch on.
        a = Robolectric.buildActivity(WebsiteManageActivity::class.java, Intent().putExtra("type", "book")).setup().get()
        val shown = rows(a.v(R.id.recyclerview))
        assertEquals(CatchUtils.getAllRule("book").map { it.name }, shown.map { it.v<TextView>(R.id.newest_chapter).text.toString() })
        assertTrue(shown.all { it.v<SwitchButton>(R.id.sw_button).isChecked })
    }

    @Test
    fun changeOfSourceListsTheSitesThatFoundTheTitleAndReturnsTheOtherOne() {
        // Both sites carry the title, so the header counts 2 and the no-results view stays hidden.
        val (rule, other) = rules("book")
        val a = changeSource("星河旧梦", rule.id)
        val rv = a.v<RecyclerView>(R.id.recycler_layout)
        assertEquals("站源列表(2)", a.v<TextView>(R.id.tv_hint).text.toString())
        assertEquals(View.GONE, a.v<View>(R.id.no_message).visibility)
        val shown = rows(rv)
        assertEquals(listOf("来源：${rule.name}", "来源：${other.name}"), shown.map { it.v<TextView>(R.id.item_source).text.toString() })
        // Tapping the current site's row (its id came in as web_id) keeps the screen open; only
        // another site's row ends it with that site's id and url as the result.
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
        val (rule, other) = rules("book")
        // Turning the second site off in the website table leaves only the first site to search.
        SqlDataUtils.updateWebsite(WebSiteBean().apply { web_url = other.url; web_state = 0 })
        var a = changeSource("星河旧梦", rule.id)
        // The adapter's list is read directly so the check covers every found item, not only the
        // rows that fit on screen.
        assertEquals(listOf(rule.id), (a.v<RecyclerView>(R.id.recycler_layout).adapter as WebsiteListAdapter).list!!.map { it.webId })

        // A partial title matches nothing: the list stays empty and the no-results view shows.
        a = changeSource("星河", rule.id)
        assertEquals(0, a.v<RecyclerView>(R.id.recycler_layout).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.v<View>(R.id.no_message).visibility)
    }

    /**
     * Generic blocking request; returns null when the server answers with fail.
     */
    private fun <T> call(start: (Reply<T>) -> Unit): T? {
        val reply = Reply<T>()
        start(reply)
        TestSupport.waitUntil { reply.done }
        return reply.ok
    }

    /**
     * Reads each child of the group as a TextView, so it assumes every child is one (radio buttons
     * are).
     */
    private fun tabs(group: RadioGroup) = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }

    /** The web view of the page a kind shows (its pager's current page), once it has loaded [url]. */
    private fun page(kind: Fragment, url: String): WebView {
        // Polls the kind fragment's children for a visible FragmentFindCommonSource with a view
        // whose WebView last loaded exactly url. This is how the tests tell which site page a kind
        // currently shows.
        var web: WebView? = null
        TestSupport.waitUntil {
            web = kind.childFragmentManager.fragments.filterIsInstance<FragmentFindCommonSource>()
                .filter { it.userVisibleHint && it.view != null }.map { it.requireView().v<WebView>(R.id.web_view) }
                .firstOrNull { shadowOf(it).lastLoadedUrl == url }
            web != null
        }
        return web!!
    }

    /**
     * First runs all tasks already due, then advances the main looper clock by seconds and runs
     * what falls due; with the default 0 it only drains.
     */
    private fun settle(seconds: Long = 0) {
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    }

    private fun search(name: String, type: String = "book"): WebSearchActivity {
        val a = Robolectric.buildActivity(WebSearchActivity::class.java, Intent().putExtra("name", name).putExtra("type", type)).setup().get()
        // An empty name starts no search, so there is no search thread to wait for; the tests that
        // pass "" type a query themselves or only look at history.
        if (name != "") TestSupport.waitUntil { a.mThread?.isAlive == false }
        // Three seconds of looper time let delayed UI posts after the search run before the caller
        // asserts.
        settle(3)
        return a
    }

    private fun details(name: String, webId: Int, type: String = "book"): BookDetailsActivity {
        val intent = Intent().putExtra("type", type).putExtra("name", name).putExtra("web_id", webId)
        val a = Robolectric.buildActivity(BookDetailsActivity::class.java, intent).setup().get()
        // book_name stays empty until the scraped details are bound, so a non-empty name means the
        // page is filled.
        TestSupport.waitUntil { a.v<TextView>(R.id.book_name).text.isNotEmpty() }
        return a
    }

    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()

    /**
     * Returns the intent of the next screen this activity started after the click, taken from
     * Robolectric's queue of started activities.
     */
    private fun tap(a: Activity, id: Int): Intent {
        a.v<View>(id).performClick()
        return shadowOf(a).nextStartedActivity
    }

    /**
     * The backend URL minus its "appv1/" suffix is the root the site pages (novel/, comic/, vod/)
     * are served under; removeSuffix leaves a URL without that suffix unchanged.
     */
    private val site get() = TestSupport.backend().backendUrl().removeSuffix("appv1/")

    /**
     * Kept so findTabWithNovelsOffShowsEachKindsOwnPage can recreate the host activity.
     */
    private var hostController: ActivityController<FragmentActivity>? = null

    /** The Find tab in a screen of its own, with the module switches of init/index less [off]. */
    private fun findTab(vararg off: String): FragmentFind {
        // Module switches come from the real init response; only "book" in off is acted on,
        // setting book to 0, which drops the novel kind (its test then sees only two tabs). Other
        // names are ignored.
        QUtils.mModuleSwitch = call<InitBean> { ServiceImpl().init(HashMap(), it) }!!.open!!.apply { if ("book" in off) book = 0 }
        hostController = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = hostController!!.get()
        val find = FragmentFind()
        // commitNow makes the fragment's view exist before this returns, so callers can look up
        // its children at once.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, find).commitNow()
        return find
    }

    @Test
    fun findTabShowsTheSitesOfEachKindAndATitleLinkOpensSearch() {
        val find = findTab()
        val host = find.requireActivity()
        val kinds = find.requireView().v<RadioGroup>(R.id.rg_class_view)
        // With every module on, there are three kinds in this order: novel, comic, video.
        assertEquals(listOf("小说", "漫画", "动漫"), tabs(kinds))
        // Child fragments are indexed in the order the Find tab added them, one per shown kind.
        fun kind(i: Int) = find.childFragmentManager.fragments[i]

        var web = page(kind(0), "${site}novel/")
        assertEquals(listOf("悦读小站", "书海驿站"), tabs(kind(0).requireView().v(R.id.rg_source_view)))
        // The switch button reloads the novel page with the ?g=f query, which the next wait
        // checks.
        kind(0).requireView().v<View>(R.id.sw_change).performClick()
        web = page(kind(0), "${site}novel/?g=f")
        // A book link is taken over (true) and opens WebSearchActivity with the linked book's
        // title and type "book", instead of navigating the page.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${site}novel/book/2.html"))
        val search = shadowOf(host).nextStartedActivity
        assertEquals(WebSearchActivity::class.java.name, search.component!!.className)
        assertEquals("青石巷的猫", search.getStringExtra("name"))
        assertEquals("book", search.getStringExtra("type"))
        // The site's own index is left to the WebView (false).
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${site}novel/"))
        // A link to a book the site no longer has loads as a page; another scheme is not followed, and no dialog stays.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${site}novel/book/999.html"))
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:10086"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Comic kind: its first site's page loads, and the switch button that the novel kind has
        // is hidden.
        kinds.getChildAt(1).performClick()
        page(kind(1), "${site}comic/")
        assertEquals(listOf("拾页漫画", "漫游画馆"), tabs(kind(1).requireView().v(R.id.rg_source_view)))
        assertEquals(View.GONE, kind(1).requireView().v<View>(R.id.sw_change).visibility)

        // Video kind: its first site also has categories in rg_classify_view, and picking the
        // second category loads type/2.
        kinds.getChildAt(2).performClick()
        page(kind(2), "${site}vod/type/1.html")
        assertEquals(listOf("小窗影院", "星光放映厅"), tabs(kind(2).requireView().v(R.id.rg_source_view)))
        val classes = kind(2).requireView().v<RadioGroup>(R.id.rg_classify_view)
        assertEquals(listOf("剧集", "动画"), tabs(classes))
        classes.getChildAt(1).performClick()
        page(kind(2), "${site}vod/type/2.html")
        // The second video site has no categories: its menu empties.
        kind(2).requireView().v<RadioGroup>(R.id.rg_source_view).getChildAt(1).performClick()
        assertEquals(0, classes.childCount)
    }

    @Test
    fun findTabWithNovelsOffShowsEachKindsOwnPage() {
        // With novels off, index 0 is the comic kind and index 1 the video kind.
        val find = findTab("book")
        val kinds = find.requireView().v<RadioGroup>(R.id.rg_class_view)
        assertEquals(listOf("漫画", "动漫"), tabs(kinds))
        page(find.childFragmentManager.fragments[0], "${site}comic/")
        kinds.getChildAt(1).performClick()
        page(find.childFragmentManager.fragments[1], "${site}vod/type/1.html")
        // Opened again, the tab shows the kind picked last.
        val againTab = findTab("book")
        val again = againTab.requireView().v<RadioGroup>(R.id.rg_class_view)
        // Drains the looper so the restored kind selection has been applied before
        // checkedRadioButtonId is read.
        settle()
        assertEquals(again.getChildAt(1).id, again.checkedRadioButtonId)
        page(againTab.childFragmentManager.fragments[1], "${site}vod/type/1.html")
        val app = againTab.requireActivity().application
        // Counts app-level receivers for the action "com.find.video" that the site pages register.
        fun videoReceivers() = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.find.video") }
        val receivers = videoReceivers()
        // Recreated (a rotation), the tab shows each kind once, the sites' pages come back, and the old pages' receivers go.
        hostController!!.recreate()
        val restored = hostController!!.get().supportFragmentManager.fragments.filterIsInstance<FragmentFind>()[0]
        page(restored.childFragmentManager.fragments[1], "${site}vod/type/1.html")
        // Still two kinds after recreation, so the restored tab did not add a second set of kind
        // fragments.
        assertEquals(2, restored.childFragmentManager.fragments.size)
        // An unchanged count shows the pages destroyed by recreation unregistered their receivers.
        assertEquals(receivers, videoReceivers())
    }

    @Test
    fun searchListsTheNovelFromItsSiteCachesItAndOpensItsDetails() {
        val (rule, other) = rules("book")
        val a = search("星河旧梦")
        val shown = rows(a.v(R.id.rv_layout))
        // Compared as a set because the two sites may answer in either order.
        assertEquals(setOf(rule.name, other.name), shown.map { it.v<TextView>(R.id.item_source).text.toString() }.toSet())
        val row = shown.single { it.v<TextView>(R.id.item_source).text.toString() == rule.name }
        assertEquals("星河旧梦", row.v<TextView>(R.id.item_name).text.toString())
        // The first site's hit is stored in the search cache under title and site id.
        assertEquals(1, SqlDataUtils.selectSearchByName("星河旧梦", rule.id, 1).size)
        // The query also entered the book search history.
        assertEquals(listOf("星河旧梦"), SqlDataUtils.selectRecordByType("book"))
        Thread.sleep(1000) // the list takes a tap only a second after the last one (QUtils.isFastClick)
        row.performClick()
        // Tapping a result opens BookDetailsActivity with the title, the site id and the kind.
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(BookDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("星河旧梦", opened.getStringExtra("name"))
        assertEquals(rule.id, opened.getIntExtra("web_id", 0))
        assertEquals("book", opened.getStringExtra("type"))
    }

    @Test
    fun videoSearchFindsTheTitleWithoutItsLabelAndOpensVideoDetails() {
        val rule = rules("video")[0]
        val a = search("夏日来信", "video")
        // Only the first video site's row is checked; its title is shown exactly as searched.
        val row = rows(a.v(R.id.rv_layout)).single { it.v<TextView>(R.id.item_source).text.toString() == rule.name }
        assertEquals("夏日来信", row.v<TextView>(R.id.item_name).text.toString())
        Thread.sleep(1000)
        row.performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, opened.component!!.className)
        // Video results open VideoDetailsActivity rather than book details.
        assertEquals(listOf("夏日来信", rule.id), listOf(opened.getStringExtra("name"), opened.getIntExtra("web_id", 0)))
    }

    @Test
    fun searchOfAnUnknownNameFindsNothingAndItsHistoryTagClears() {
        rules("book")
        // Typed, then the keyboard's search action (no key event comes with it).
        val a = search("")
        // Types into the field of a screen opened without a name, then fires the IME search
        // action.
        a.v<EditText>(R.id.search_et).setText("无此书名")
        a.v<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestSupport.waitUntil { a.mThread?.isAlive == false }
        settle(3)
        assertEquals(0, a.v<RecyclerView>(R.id.rv_layout).adapter!!.itemCount)
        // The search finishes with no rows, and the no-results view is shown.
        assertEquals(View.VISIBLE, a.v<View>(R.id.no_message).visibility)

        // A second screen opened with no name shows the history, which keeps the failed query as a
        // tag.
        val history = search("")
        val flow = history.v<FlowTagLiveList>(R.id.tv_flow)
        assertEquals(listOf("无此书名"), flow.tags.map { it.title })
        history.v<View>(R.id.search_tv_clear).performClick()
        // Clearing asks first; confirming in the popup empties both the tag view and the stored
        // book history.
        shadowOf(history.application).latestPopupWindow.contentView.v<View>(R.id.dialog_confirm).performClick()
        assertEquals(0, flow.childCount)
        assertTrue(SqlDataUtils.selectRecordByType("book").isEmpty())
    }

    @Test
    fun aSiteSwitchedOffInTheSourceManagerStaysOutOfSearch() {
        val rule = rules("book")[0]
        // Both sites find the title before either is switched off.
        assertEquals(2, search("星河旧梦").v<RecyclerView>(R.id.rv_layout).adapter!!.itemCount)
        val manager = Robolectric.buildActivity(WebsiteManageActivity::class.java, Intent().putExtra("type", "book")).setup().get()
        val sw = rows(manager.v(R.id.recyclerview))[0].v<SwitchButton>(R.id.sw_button)
        // Toggling the first row's switch writes 0 to that site's website row, which search then
        // skips.
        sw.performClick()
        assertFalse(sw.isChecked)
        assertEquals(0, SqlDataUtils.selectWebsite(rule.url))
        val left = rows(search("星河旧梦").v(R.id.rv_layout))
        assertEquals(listOf(CatchUtils.getAllRule("book")[1].name), left.map { it.v<TextView>(R.id.item_source).text.toString() })
    }

    @Test
    fun detailsShowTheScrapedBookAddItToBothShelvesAndLeadOn() {
        val rule = rules("book")[0]
        QUtils.initBean = call<InitBean> { ServiceImpl().init(HashMap(), it) }
        // "139" plus the last 8 digits of nanoTime gives an 11-digit number that is new each run;
        // e.g. nanoTime 1234567890123 gives 67890123, so tel "13967890123". padStart keeps short
        // remainders at 8 digits.
        val tel = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        call<User> { ServiceImpl().userRegister(mapOf("tel" to tel, "pass" to "pw1234", "email" to "$tel@example.com"), it) }
        // The login result is marked isLogin so the screen treats the user as logged in; the
        // finally block below puts back an empty User.
        QUtils.user = call<User> { ServiceImpl().login(mapOf("tel" to tel, "pass" to "pw1234"), it) }!!.apply { isLogin = true }
        try {
            val a = details("星河旧梦", rule.id)
            assertEquals(listOf("林远舟", "玄幻", "连载中", "第三章 星落之夜", rule.name),
                listOf(R.id.book_author, R.id.book_classify, R.id.book_state, R.id.new_chapter, R.id.book_source).map { text(a, it) })
            assertTrue(text(a, R.id.tv_bookContent).startsWith("北境少年沈望"))
            val grid = a.v<GridView>(R.id.gr_layout)
            // Related books load after the details; the grid is expected to hold three.
            TestSupport.waitUntil { grid.adapter?.count == 3 }

            a.v<View>(R.id.add_shelf).performClick()
            // Adding to the shelf writes the local shelf at once and flips the button text.
            assertTrue(SqlDataUtils.isBookOnShelf("星河旧梦", 1))
            assertEquals("已加入", text(a, R.id.add_shelf))
            // The server bookcase is updated asynchronously, so it is polled until the title
            // appears there.
            TestSupport.waitUntil {
                call<BaseBean<BookBean>> { ServiceImpl().getBookCases(mapOf("page" to 0, "size" to 30), it) }!!.list!!.any { it.name == "星河旧梦" }
            }

            // Continue-reading starts BookReadActivity with the details' BookBean under "book";
            // the chapter list URL carries over.
            val read = tap(a, R.id.continue_read)
            assertEquals(BookReadActivity::class.java.name, read.component!!.className)
            assertEquals(a.mBook.chapter_list_url, (read.getSerializableExtra("book") as BookBean).chapter_list_url)
            assertEquals(ChapterDirActivity::class.java.name, tap(a, R.id.tv_hint_3).component!!.className)
            // More-sources opens the change-of-source screen for this title and kind.
            val source = tap(a, R.id.more_source)
            assertEquals(WebsiteListActivity::class.java.name, source.component!!.className)
            assertEquals(listOf("星河旧梦", "book"), listOf(source.getStringExtra("bookName"), source.getStringExtra("type")))
            // Share starts a chooser; the wrapped intent's text begins with shareText from init.
            val share = tap(a, R.id.tv_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(QUtils.initBean!!.shareText))

            // Picks the related book that is not the current one, finds its grid position by
            // identity, and clicks it; the details then rebind to that book.
            val other = (0 until 3).map { grid.adapter.getItem(it) as BookBean }.first { it.name != "星河旧梦" }
            grid.performItemClick(null, (0 until 3).first { grid.adapter.getItem(it) === other }, 0)
            TestSupport.waitUntil { text(a, R.id.book_name) == other.name }
            assertEquals(other.author, text(a, R.id.book_author))
        } finally {
            // Put back an empty User so a logged-in session does not leak into other tests.
            QUtils.user = User()
        }
    }

    @Test
    fun comicDetailsUseTheComicRuleAndReader_andDetailsWithoutASiteClose() {
        val rule = rules("comic")[0]
        // The comic type makes details use the comic rule.
        val a = details("山海小记", rule.id, "comic")
        assertEquals("青禾", text(a, R.id.book_author))
        // The comic details expect two related items in the grid.
        TestSupport.waitUntil { a.v<GridView>(R.id.gr_layout).adapter?.count == 2 }
        val read = tap(a, R.id.continue_read)
        assertEquals(ComicReadActivity::class.java.name, read.component!!.className)
        // Comic reading opens ComicReadActivity with the book under "comic" instead of "book".
        assertEquals("山海小记", (read.getSerializableExtra("comic") as BookBean).name)

        // Without a web_id extra there is no site to use, and the screen finishes during setup.
        val none = Robolectric.buildActivity(BookDetailsActivity::class.java, Intent().putExtra("type", "book").putExtra("name", "x")).setup().get()
        assertTrue(none.isFinishing)
    }

    @Test
    fun directoryListsTheChaptersOnceSortsAndOpensTheReaderAtTheTappedOne() {
        val rule = rules("book")[0]
        val d = details("星河旧梦", rule.id)
        // Stores the scraped book in the book cache so the directory can keep its chapters under
        // that row; the id is checked at the end.
        val cacheId = SqlDataUtils.addCacheBook(d.mBook)
        val open = tap(d, R.id.tv_hint_3)
        // Each call builds a new directory screen from the same intent, waits for its loader to
        // hide and drains the looper.
        fun dir(): ChapterDirActivity {
            val a = Robolectric.buildActivity(ChapterDirActivity::class.java, open).setup().get()
            TestSupport.waitUntil { a.v<View>(R.id.iv_load).visibility == View.GONE }
            settle()
            return a
        }
        var a = dir()
        val names = listOf("第一章 北境来信", "第二章 渡口", "第三章 星落之夜")
        fun shown() = rows(a.v(R.id.chapter_rv)).map { it.v<TextView>(R.id.itemChapter_tv_name).text.toString() }
        assertEquals(names, shown())
        // The first load cached all three chapters under the book's cache row.
        assertEquals(3, SqlDataUtils.selectChapterCacheList(SqlDataUtils.selectCacheByName("星河旧梦").id.toInt()).size)
        a = dir()
        // A second open shows the same three chapters with no duplicates.
        assertEquals(names, shown())
        // The count line is the chapter_dir string formatted with 3.
        assertEquals(a.getString(R.string.chapter_dir, 3), text(a, R.id.chapter_tv_sum))

        a.v<View>(R.id.chapter_layout_sort).performClick()
        // The sort toggle reverses the order, so the first row becomes the third chapter.
        assertEquals(names.reversed(), shown())
        rows(a.v(R.id.chapter_rv))[0].performClick()
        val read = shadowOf(a).nextStartedActivity
        assertEquals(BookReadActivity::class.java.name, read.component!!.className)
        val book = read.getSerializableExtra("book") as BookBean
        // That row opens the reader at index 2 (0-based) with the third chapter's URL under the
        // first site.
        assertEquals(2, book.chapter_index)
        assertEquals(rule.url + "book/1/3.html", book.chapter_url)
        assertTrue(cacheId > 0)
    }
}
