/*
 * Runs the comic reader screen end to end under Robolectric against a test backend, driving it
 * only through clicks, scrolls, touches, key events and handed-back activity results. setUp must
 * come first: it loads the init config and the comic rules into QUtils and CatchUtils and stores
 * each site, since the reader looks sites up by rule id such as 21. Each test opens the reader
 * with a comic taken from the recommendation endpoint, sometimes shelved first. It then polls the
 * page list, the position label and the SQLite tables read through SqlDataUtils. Async work only
 * moves forward when the paused main looper is idled inside TestSupport.waitUntil.
 */
package com.talnodex.yuelai.comic

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.comic.ui.ComicImgAdapter
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.services.ComicDownloadService
import com.talnodex.yuelai.ui.activity.ReadBookChapterActivity
import com.talnodex.yuelai.ui.activity.RewardVideoActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ComicReadTest {
    /**
     * Context for every RClient request and for the intents built below.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        // Comes before the first RClient request below.
        TestSupport.backend()
        app = RuntimeEnvironment.getApplication()
        CatchUtils.readModel = true // 净化阅读 (Mine tab) on: pages show as images
        // What StartActivity and MainActivity do first: the config, then the comic rules, each site
        // also kept in the site table.
        var done = false
        // The rules request is only sent from inside the init callback, and done flips only after
        // the rules and site rows are stored, so waitUntil returns with both in place.
        RClient.getImpl(app, false).init(RequestBean().map, call<InitBean> {
            QUtils.initBean = it
            QUtils.mModuleSwitch = it.open
            RClient.getImpl(app, false).getComicRule(mutableMapOf(), call<BaseBean<WebsiteRuleBean>> { rules ->
                CatchUtils.setAppRule("comic", rules.list!!)
                // The `!!` on rules.list makes a response without a list throw inside the callback
                // instead of storing nothing.
                for (r in rules.list!!) SqlDataUtils.addWebsite(WebSiteBean().apply { web_url = r.url; web_name = r.name; web_state = r.init })
                done = true
            })
        })
        TestSupport.waitUntil { done }
    }

    /**
     * Turns a lambda into a ResponseCallBack: success unwraps with `!!`, so a null body throws
     * NullPointerException, and fail throws AssertionError carrying the backend's message, so a
     * failed request never passes silently.
     */
    private fun <T> call(ok: (T) -> Unit) = object : ResponseCallBack<T> {
        override fun success(resultBean: T?) = ok(resultBean!!)
        override fun fail(msg: String?) = throw AssertionError(msg)
    }

    /** A comic as the backend recommends it (what book details pass to the reader). */
    private fun comic(name: String): BookBean {
        // The name must be among the eight recommendations requested; otherwise first throws
        // NoSuchElementException inside the callback and found stays null.
        var found: BookBean? = null
        RClient.getImpl(app, false).getComicReco(mutableMapOf("size" to 8), call<BaseBean<BookBean>> { r ->
            found = r.list!!.first { it.name == name }
        })
        TestSupport.waitUntil { found != null }
        return found!!
    }

    /**
     * Marks the comic with read type 2, the same value passed to selectShelf, and returns the
     * database's copy of the row rather than the fetched bean.
     */
    private fun shelfComic(name: String): BookBean {
        val book = comic(name)
        book.book_read_type = 2
        SqlDataUtils.addShelf(book)
        return SqlDataUtils.selectShelf("2")!!.first { it.name == name }
    }

    /**
     * The comic travels as the "comic" extra; setup() takes the activity through create, start and
     * resume before it is returned.
     */
    private fun open(book: BookBean): ComicReadActivity =
        Robolectric.buildActivity(ComicReadActivity::class.java, Intent(app, ComicReadActivity::class.java).putExtra("comic", book))
            .setup().get()

    /**
     * Moves the main looper's clock forward by ms, so posted and delayed tasks due within that
     * window run.
     */
    private fun settle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun ComicReadActivity.list() = findViewById<SCRecyclerView>(R.id.comic_recyclerview)!!
    /**
     * A null mData reads as an empty list, so size checks see 0 instead of crashing while the
     * first chapter is still loading.
     */
    private fun ComicReadActivity.pages() = (list().adapter as ComicImgAdapter).mData ?: mutableListOf()
    private fun ComicReadActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Waits until the list holds [count] pages and the position label names the chapter shown at the top. */
    private fun ComicReadActivity.waitPages(count: Int, label: String) = TestSupport.waitUntil {
        // Each poll moves 200 ms of looper time, and both conditions must hold at the same moment,
        // so a stale label from the previous chapter does not count.
        settle(200)
        pages().size == count && text(R.id.comic_read_site) == label
    }

    private fun click(a: Activity, id: Int) {
        // performClick returns true only when a click listener is attached, so this also catches a
        // view with no handler.
        assertTrue(a.findViewById<View>(id)!!.performClick())
        settle()
    }

    /** Opens the reader's catalog, taps chapter [position] and hands the pick back; returns the catalog's intent. */
    private fun pickChapter(reader: ComicReadActivity, position: Int): Intent {
        click(reader, R.id.comic_tv_direct)
        // Robolectric records the launch but starts nothing, so the catalog is built by hand from
        // the recorded intent.
        val catalog = shadowOf(reader).nextStartedActivityForResult
        val dir = Robolectric.buildActivity(ReadBookChapterActivity::class.java, catalog.intent).setup().get()
        val rows = dir.findViewById<RecyclerView>(R.id.rv_chapter)!!
        // Rows exist only after the list has laid out its loaded chapters, so poll until the
        // holder at that position is bound.
        TestSupport.waitUntil { settle(200); rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue(dir.isFinishing)
        // Feeds the catalog's result code and intent to the reader as the system would after the
        // catalog finishes.
        shadowOf(reader).receiveResult(catalog.intent, shadowOf(dir).resultCode, shadowOf(dir).resultIntent)
        return catalog.intent
    }

    @Test
    fun readsFirstChapterFromTheSiteAndMovesBetweenChapters() {
        val reader = open(shelfComic("山海小记"))
        // The label has the form "chapter name - page/total"; chapter 1 has 4 pages, so it starts
        // at 1/4.
        reader.waitPages(4, "第1话 启程 - 1/4")
        // Image paths end in chapter/page, so 1/1.png is chapter 1, page 1.
        assertTrue(reader.pages()[0].endsWith("/comic/img/1/1/1.png"))
        // The chapter list and the page images went into the cache.
        val cache = SqlDataUtils.selectCacheByName("山海小记", 2)
        val chapters = SqlDataUtils.selectChapterCacheList(cache.id.toInt())
        assertEquals(listOf("第1话 启程", "第2话 林中怪鸟", "第3话 海边灯塔"), chapters.map { it.name })
        assertEquals(reader.pages(), SqlDataUtils.getComicImg(chapters[0].id.toInt()).image)

        // Going to the next chapter replaces the list with chapter 2's 3 pages.
        click(reader, R.id.iv_down_chapter)
        reader.waitPages(3, "第2话 林中怪鸟 - 1/3")
        // A scroll that comes to rest in chapter 2 fetches chapter 3's page list ahead into the cache.
        reader.list().smoothScrollBy(0, 50)
        // The prefetch is only visible in the cache, so poll until chapter 3's stored image list
        // has its 5 entries.
        TestSupport.waitUntil { settle(50); SqlDataUtils.getComicImg(chapters[2].id.toInt()).image!!.size == 5 }
        // At the end of the list, load more appends the next chapter after the pages shown.
        reader.list().scrollToPosition(2)
        settle()
        reader.list().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        // 3 pages of chapter 2 plus 5 of chapter 3 make 8, and index 3 is chapter 3's first page.
        TestSupport.waitUntil { settle(200); reader.pages().size == 8 }
        assertTrue(reader.pages()[3].endsWith("/comic/img/1/3/1.png"))
        // Lets pending delayed work run out before the next click.
        settle(1200)
        click(reader, R.id.iv_down_chapter)
        reader.waitPages(5, "第3话 海边灯塔 - 1/5")
        // At the last chapter the button only shows a toast, and the list and label stay as they
        // were.
        click(reader, R.id.iv_down_chapter)
        assertEquals("已经是最后一话了", ShadowToast.getTextOfLatestToast())
        reader.waitPages(5, "第3话 海边灯塔 - 1/5")
    }

    @Test
    fun readerOptionsBookmarkWebViewNightCatalogAndSource() {
        val reader = open(shelfComic("机械少女"))
        reader.waitPages(3, "第1话 醒来 - 1/3")
        // Built to match the bookmark lookup: same name, site 21's url and chapter 0.
        val mark = BookBean().apply { name = "机械少女"; web_url = CatchUtils.getOneRule(21, "comic").url; chapter_index = 0 }
        // The bookmark button toggles: the first click adds a bookmark, the second removes it.
        click(reader, R.id.tv_comicmark)
        assertEquals("添加书签成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(SqlDataUtils.selectBookmarkByName(mark))
        click(reader, R.id.tv_comicmark)
        assertFalse(SqlDataUtils.selectBookmarkByName(mark))

        // The first click switches to the web view and clears readModel; the second returns to the
        // image list and sets it again.
        click(reader, R.id.comic_web_change)
        assertEquals("净化", reader.text(R.id.comic_web_change))
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.comic_web_read)!!.visibility)
        assertFalse(CatchUtils.readModel)
        click(reader, R.id.comic_web_change)
        assertEquals(View.VISIBLE, reader.list().visibility)
        assertTrue(CatchUtils.readModel)

        // The night button alternates the window brightness between two fixed values.
        click(reader, R.id.comic_tv_night)
        assertEquals(40 / 255f, reader.window.attributes.screenBrightness, 0.001f)
        click(reader, R.id.comic_tv_night)
        assertEquals(80 / 255f, reader.window.attributes.screenBrightness, 0.001f)

        // The catalog lists the cached chapters; picking the third returns it.
        val catalog = pickChapter(reader, 2)
        assertEquals(ReadBookChapterActivity::class.java.name, catalog.component!!.className)
        assertEquals("comic", catalog.getStringExtra("type"))
        assertEquals("机械少女", (catalog.getSerializableExtra("data") as BookBean).name)
        reader.waitPages(3, "第3话 告别 - 1/3")

        click(reader, R.id.tv_comic_change_source)
        val source = shadowOf(reader).nextStartedActivityForResult
        assertEquals(WebsiteListActivity::class.java.name, source.intent.component!!.className)
        // The source list is told which site the comic is read from now.
        assertEquals(21, source.intent.getIntExtra("web_id", 0))
        // The source list searches every comic site for the title; picking the second site returns it.
        val list = Robolectric.buildActivity(WebsiteListActivity::class.java, source.intent).setup().get()
        val sites = list.findViewById<RecyclerView>(R.id.recycler_layout)!!
        var row: View? = null
        TestSupport.waitUntil {
            settle(200)
            // Only attached children are scanned, so the wanted row has to have been laid out on
            // screen.
            row = (0 until sites.childCount).map { sites.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.item_source)!!.text == "来源：漫游画馆" }
            row != null
        }
        row!!.performClick()
        assertTrue(list.isFinishing)
        // Handing the pick back does not switch sites at once; a confirm popup comes first.
        shadowOf(reader).receiveResult(source.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        val confirm = shadowOf(app).latestPopupWindow.contentView
        assertTrue(confirm.findViewById<TextView>(R.id.tv_hint)!!.text.contains("切换站源"))
        confirm.findViewById<View>(R.id.dialog_confirm)!!.performClick()
        assertEquals("更换到漫游画馆", ShadowToast.getTextOfLatestToast())
        // The list is read again from the second site and opens at the shelf's chapter.
        TestSupport.waitUntil { settle(200); reader.pages().firstOrNull()?.endsWith("/comic2/img/2/1/1.png") == true }
        // Passing the current size makes this wait only on the label.
        reader.waitPages(reader.pages().size, "第1话 零号 - 1/2")
        // The catalog's 第2话 now comes from the second site too, labelled as shown.
        pickChapter(reader, 1)
        reader.waitPages(2, "第2话 废品站 - 1/2")
        assertTrue(reader.pages()[0].endsWith("/comic2/img/2/2/1.png"))
    }

    @Test
    fun theSeekBarMovesBetweenChaptersOnAComicsFirstOpen() {
        // Unshelved, so this is the comic's first open.
        val reader = open(comic("山海小记"))
        reader.waitPages(4, "第1话 启程 - 1/4")
        // A drag to the middle of the bar in the settings panel picks the middle one of three chapters.
        val bar = reader.findViewById<SeekBar>(R.id.comic_seekBar)!!
        assertTrue(bar.isShown)
        // All three events share one down time and sit at the bar's centre, so the drag lands at
        // the middle of the track.
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.width / 2f, bar.height / 2f, 0))
        reader.waitPages(3, "第2话 林中怪鸟 - 1/3")
        assertFalse(ShadowToast.showedToast("数据异常,拖动失败"))
    }

    @Test
    fun leavingOffersTheShelfAndSavesThePosition() {
        // A logged-in reader: the position also goes to the backend.
        var user: User? = null
        // The number varies per run so registration does not collide: if nanoTime % 100000000 is
        // 4521, the padded part is "00004521" and tel is "13900004521".
        val tel = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        RClient.getImpl(app, false).userRegister(mutableMapOf("tel" to tel, "pass" to "pw1234", "email" to "$tel@example.com"), call<User> {
            RClient.getImpl(app, false).login(mutableMapOf("tel" to tel, "pass" to "pw1234"), call<User> { u -> user = u })
        })
        TestSupport.waitUntil { user != null }
        // Marking the user as logged in is what makes the reader also send the position to the
        // backend.
        QUtils.user = user!!.apply { isLogin = true }

        val reader = open(comic("山海小记"))
        reader.waitPages(4, "第1话 启程 - 1/4")
        click(reader, R.id.iv_down_chapter)
        reader.waitPages(3, "第2话 林中怪鸟 - 1/3")
        // Read on to the chapter's second page.
        (reader.list().layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
        settle()
        reader.list().smoothScrollBy(0, 1)
        TestSupport.waitUntil { settle(200); reader.text(R.id.comic_read_site) == "第2话 林中怪鸟 - 2/3" }
        // Back does not close a comic that is off the shelf; it shows the shelf popup instead.
        click(reader, R.id.comic_tv_back)
        val dialog = shadowOf(app).latestPopupWindow.contentView
        assertFalse(reader.isFinishing)
        dialog.findViewById<View>(R.id.dialogShelf_tv_addShelf)!!.performClick()
        assertTrue(reader.isFinishing)
        val shelf = SqlDataUtils.selectShelf("2")!!.single { it.name == "山海小记" }
        // chapter_index 1 is the second chapter, and page_index matches the label's page 2.
        assertEquals(1, shelf.chapter_index)
        assertEquals(2, shelf.page_index)
        assertEquals(1, SqlDataUtils.selectReadHistory("2").single { it.name == "山海小记" }.chapter_index)
        var read: List<BookBean>? = null
        // The backend save is async, so the read list is requested again on every poll until the
        // entry appears.
        TestSupport.waitUntil {
            RClient.getImpl(app, false).getComicRead(mutableMapOf("page" to 0, "size" to 10), call<BaseBean<BookBean>> { read = it.list })
            settle(300)
            read?.any { it.name == "山海小记" && it.chapter_index == 1 } == true
        }

        // Back on the shelf, the comic opens at the saved chapter and page, from the cache; a short
        // chapter (4 pages or fewer) brings the next one in behind it.
        val again = open(shelf)
        // The 3 pages of chapter 2 plus 5 of chapter 3 make 8, yet the label says page 2 of
        // chapter 2, where the reader was left.
        again.waitPages(8, "第2话 林中怪鸟 - 2/3")
        assertTrue(again.pages()[0].endsWith("/comic/img/1/2/1.png"))
    }

    @Test
    fun cancellingTheShelfDialogLeavesWithoutShelving() {
        val reader = open(comic("机械少女"))
        reader.waitPages(3, "第1话 醒来 - 1/3")
        // A scroll hides the menu; the back key then offers the shelf.
        reader.list().smoothScrollBy(0, 50)
        settle()
        assertEquals(View.GONE, reader.findViewById<View>(R.id.top_title_layout)!!.visibility)
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) reader.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        assertFalse(reader.isFinishing)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.dialogShelf_tv_cancel)!!.performClick()
        assertTrue(reader.isFinishing)
        // Cancelling still finishes the reader, with 2005 as its result code and no shelf row.
        assertEquals(2005, shadowOf(reader).resultCode)
        assertTrue(SqlDataUtils.selectShelf("2")!!.none { it.name == "机械少女" })
    }

    @Test
    fun aChapterListThatCannotBeReadOffersARetry() {
        // Points the chapter list at a page the reader cannot read, so no chapters load.
        val book = comic("山海小记").apply { chapter_list_url = CatchUtils.getOneRule(21, "comic").url + "book/404.html" }
        val reader = open(book)
        TestSupport.waitUntil { settle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("未获取到章节目录，请刷新重试", shadowOf(dialog).message.toString())
        assertTrue(reader.pages().isEmpty())
        // The positive button retries, shows the retry toast, and a new dialog replaces the old
        // one because the list still cannot be read.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("刷新重试", ShadowToast.getTextOfLatestToast())
        TestSupport.waitUntil { settle(); ShadowAlertDialog.getLatestAlertDialog() !== dialog }
    }

    @Test
    fun aChapterWhoseRuleCannotBeFetchedOffersARetry() {
        val reader = open(comic("机械少女"))
        reader.waitPages(3, "第1话 醒来 - 1/3")
        // With the backend down the next chapter's parse rule request (init/jiexi) fails.
        TestSupport.backendDown {
            click(reader, R.id.iv_down_chapter)
            TestSupport.waitUntil { settle(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        }
        // Retrying after the block, with the backend back, loads chapter 2's 4 pages.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        reader.waitPages(4, "第2话 齿轮之心 - 1/4")
    }

    @Test
    fun downloadFetchesEveryChapterImagesChapterByChapter() {
        val reader = open(shelfComic("机械少女"))
        reader.waitPages(3, "第1话 醒来 - 1/3")
        click(reader, R.id.comic_tv_load)
        assertEquals("已经添加到下载列表", ShadowToast.getTextOfLatestToast())
        // The download service intent is only recorded here; the loop below runs it by hand.
        val start = shadowOf(reader).nextStartedService
        assertEquals("机械少女", start.getStringExtra("name"))

        val cache = SqlDataUtils.selectCacheByName("机械少女", 2).id.toInt()
        val chapters = SqlDataUtils.selectChapterCacheList(cache)
        // Chapter 1: its image list is cached by the reader; the others: asked from the parse service.
        // The last chapter has a single image.
        for (n in 0..3) {
            // A fresh service instance is built each round and started with start id n + 1, one
            // chapter per start.
            val service = Robolectric.buildService(ComicDownloadService::class.java, start).create().get()
            service.onStartCommand(start, 0, n + 1)
            // The cached chapter count rises by one per completed chapter.
            TestSupport.waitUntil(30) { settle(); SqlDataUtils.selectCacheChapterNum(cache) == n + 1 }
            val images = SqlDataUtils.getComicImg(chapters[n].id.toInt()).image!!
            // Expected image counts for the four chapters in order; the last has one.
            assertEquals(listOf(3, 4, 3, 1)[n], images.size)
            // Every listed image must also be stored as image data.
            images.forEach { assertNotNull(SqlDataUtils.getImg(it)) }
            // When a chapter is done the service starts itself again for the next one.
            TestSupport.waitUntil(15) { settle(); shadowOf(service).peekNextStartedService() != null }
            assertEquals("机械少女", shadowOf(service).nextStartedService.getStringExtra("name"))
        }
    }

    @Test
    fun theRewardScreenReturnsWithoutGrantingAdFreeReading() {
        val reader = open(shelfComic("山海小记"))
        reader.waitPages(4, "第1话 启程 - 1/4")
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.tv_cancel_ad)!!.visibility)
        // The ad slot's video button in the page list.
        (reader.list().adapter as ComicImgAdapter).onClick.click(1)
        settle()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.dialog_confirm)!!.performClick()
        val started = shadowOf(reader).nextStartedActivityForResult
        assertEquals(RewardVideoActivity::class.java.name, started.intent.component!!.className)
        // The reward screen is started for a result with request code 204.
        assertEquals(204, started.requestCode)

        val reward = Robolectric.buildActivity(RewardVideoActivity::class.java, started.intent).setup().get()
        click(reward, R.id.reward_close)
        assertTrue(reward.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reward).resultCode)
        // The closed screen returns RESULT_CANCELED with no data.
        shadowOf(reader).receiveResult(started.intent, shadowOf(reward).resultCode, null)
        settle()
        // A cancelled video leaves the ad-free time at 0, so the cancel-ad button stays visible.
        assertEquals(0L, CatchUtils.getAdTime())
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.tv_cancel_ad)!!.visibility)
    }
}
