package com.talnodex.yuelai.read

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.read.ui.VoiceReadingActivity
import com.talnodex.yuelai.services.ReadAloudService
import com.talnodex.yuelai.ui.activity.FontsDownloadActivity
import com.talnodex.yuelai.ui.activity.ReadBookChapterActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.view.MyGridView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import java.io.File
import java.io.Serializable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookReadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var site: String
    private val opened = ArrayList<ActivityController<BookReadActivity>>()

    @Before
    fun setUp() {
        site = "http://127.0.0.1:${TestSupport.backend().port()}/novel/"
        // 净化阅读 on (the Mine switch): the reader shows its own pages rather than the site's.
        CatchUtils.readModel = true
        var rules: List<WebsiteRuleBean>? = null
        RClient.getImpl(app, false).getWebRule(HashMap(), object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
            override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                rules = resultBean!!.list!!
            }

            override fun fail(msg: String?) = throw AssertionError(msg)
        })
        TestSupport.waitUntil { rules != null }
        useRules(rules!!)
    }

    @After
    fun tearDown() {
        // Loads still running must find the reader closed, not draw into the next test.
        opened.forEach { it.pause().stop().destroy() }
    }

    /** Keeps the book rules and their sites as MainActivity does when it starts. */
    private fun useRules(list: List<WebsiteRuleBean>) {
        CatchUtils.setAppRule("book", list)
        for (rule in list) {
            val web = WebSiteBean()
            web.web_name = rule.name
            web.web_url = rule.url
            web.web_state = rule.init
            SqlDataUtils.addWebsite(web)
        }
    }

    /** Runs the main looper (clock included) until [done] holds. */
    private fun waitFor(done: () -> Boolean) =
        TestSupport.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** The novel shelf's row of the book, with web_url from its site's rule, as the shelf hands it to the reader. */
    private fun shelfBook(chapter: Int = 0): BookBean {
        val book = BookBean()
        book.name = "星河旧梦"
        book.web_id = 11
        book.book_read_type = 1
        book.chapter_list_url = site + "book/1.html"
        book.chapter_index = chapter
        if (SqlDataUtils.selectShelf("1")!!.isEmpty()) SqlDataUtils.addShelf(book)
        val shelved = SqlDataUtils.selectShelf("1")!![0]
        shelved.web_url = CatchUtils.getOneRule(shelved.web_id, "book").url
        return shelved
    }

    private fun open(book: BookBean): BookReadActivity {
        val intent = Intent(app, BookReadActivity::class.java).putExtra("book", book as Serializable)
        val controller = Robolectric.buildActivity(BookReadActivity::class.java, intent).setup()
        opened.add(controller)
        val a = controller.get()
        waitFor { a.drawView.isStarted }
        return a
    }

    /** The text of the page on screen; none on the page kept for the ad after a chapter (a non-VIP user). */
    private fun page(a: BookReadActivity) = if (a.drawView.isLastPage) "" else a.drawView.currentLines.joinToString("")

    /** Touches the page at fractions of the screen width: one point is a tap, more are a swipe. */
    private fun touch(a: BookReadActivity, vararg at: Float) {
        val w = app.resources.displayMetrics.widthPixels.toFloat()
        val y = app.resources.displayMetrics.heightPixels / 2f
        val t = SystemClock.uptimeMillis()
        a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] * w, y, 0))
        for (x in at.drop(1)) a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x * w, y, 0))
        a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.last() * w, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Taps forward until the page shows [text], waiting for each next chapter the reader asked for. */
    private fun readUntil(a: BookReadActivity, text: String) {
        for (i in 0 until 20) {
            if (page(a).contains(text)) return
            waitFor { a.mChapterList.getOrNull(a.drawView.currentIndex + 1)?.text != "" }
            touch(a, 0.9f)
        }
        throw AssertionError("never showed $text; last page: ${page(a)}")
    }

    /** Pages of the chapter on screen, counted by tapping from its first page to its last. */
    private fun pageCount(a: BookReadActivity): Int {
        var n = 1
        while (!a.drawView.isLastPage) {
            touch(a, 0.9f)
            n++
        }
        return n
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id)!!.performClick()

    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Starts the screen the reader asked for and hands its result back to the reader. */
    private fun <T : Activity> answer(a: BookReadActivity, screen: Class<T>, act: (T) -> Unit) {
        val asked = shadowOf(a).nextStartedActivityForResult
        assertEquals(screen.name, asked.intent.component!!.className)
        val other = Robolectric.buildActivity(screen, asked.intent).setup().get()
        act(other)
        waitFor { other.isFinishing }
        shadowOf(a).receiveResult(asked.intent, shadowOf(other).resultCode, shadowOf(other).resultIntent)
    }

    /** Job 1: a shelf book opens on its chapter, pages turn by tap and swipe into the next chapter, leaving saves the place. */
    @Test
    fun readsShelfBookIntoNextChapterAndSavesPlace() {
        val a = open(shelfBook())
        assertTrue(page(a), page(a).startsWith("        北境的雪下了整整三天"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.read_no_data)!!.visibility)
        // Chapter 2 is split over two site pages ("下一页"): both parts show, the site's note does not.
        readUntil(a, "渡口的船夫说")
        assertEquals(1, a.readData.chapter_index)
        var chapter = page(a)
        while (!a.drawView.isLastPage) {
            touch(a, 0.9f)
            chapter += page(a)
        }
        assertTrue(chapter, chapter.contains("讲一个我没听过的故事"))
        assertFalse(chapter.contains("下一页继续阅读"))
        // Swiping right turns back into chapter 1; a swipe turned back halfway leaves the page.
        while (a.drawView.currentIndex == 1) touch(a, 0.2f, 0.6f)
        assertEquals(0, a.readData.chapter_index)
        touch(a, 0.8f, 0.3f, 0.5f)
        assertEquals(0, a.readData.chapter_index)
        readUntil(a, "渡口的船夫说")
        a.finish()
        val shelved = SqlDataUtils.selectShelf("1")!![0]
        assertEquals(1, shelved.chapter_index)
        assertEquals("第二章 渡口", shelved.new_chapter)
        assertEquals(1, SqlDataUtils.selectReadHistory("1")[0].chapter_index)
    }

    /** Job 1: with no cached list the saved chapter is read from the site, later from the cache; the seek bar jumps. */
    @Test
    fun opensSavedChapterThenReadsCacheAndSeeks() {
        var a = open(shelfBook(2))
        assertTrue(page(a), page(a).contains("船行到河心时"))
        a.finish()
        val cacheId = SqlDataUtils.selectCacheByName("星河旧梦").id.toInt()
        waitFor { SqlDataUtils.selectChapterCache("星河旧梦", 2) != "" }
        SqlDataUtils.updateChapterCache(SqlDataUtils.selectChapterCacheList(cacheId)[2].id.toInt(), "        缓存里的第三章")
        a = open(shelfBook())
        assertEquals("        缓存里的第三章", page(a))
        // drag the chapter bar to its start: the chapter's name shows while dragging, it opens on release
        val seek = a.findViewById<SeekBar>(R.id.sb_chapter_plan)!!
        val t = SystemClock.uptimeMillis()
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, seek.height / 2f, 0))
        assertEquals(0, seek.progress)
        assertEquals("第一章 北境来信", a.findViewById<TextView>(R.id.change_name)!!.text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.chapter_change_layout)!!.visibility)
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, seek.height / 2f, 0))
        waitFor { page(a).contains("北境的雪") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, a.findViewById<View>(R.id.chapter_change_layout)!!.visibility)
        // its far end (the screen's right edge) is the last chapter
        val end = app.resources.displayMetrics.widthPixels.toFloat()
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, end, seek.height / 2f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, seek.height / 2f, 0))
        assertEquals("第三章 星落之夜", a.findViewById<TextView>(R.id.change_name)!!.text.toString())
        waitFor { page(a) == "        缓存里的第三章" }
    }

    /** A book whose site rule is unknown shows the no-content view and hides the reading actions. */
    @Test
    fun unknownSiteShowsNoContent() {
        val book = shelfBook()
        book.web_id = 99
        val intent = Intent(app, BookReadActivity::class.java).putExtra("book", book as Serializable)
        val controller = Robolectric.buildActivity(BookReadActivity::class.java, intent).setup()
        opened.add(controller)
        val a = controller.get()
        waitFor { a.findViewById<View>(R.id.read_no_data)!!.visibility == View.VISIBLE }
        assertEquals("请求内容出错！~", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_bookmark)!!.visibility)
        assertFalse(a.drawView.isStarted)
    }

    /** Job 2: a bigger text size lays the chapter out on more pages; night mode repaints them, a background ends it. */
    @Test
    fun textSizeChangesPageCountAndNightRepaints() {
        val a = open(shelfBook(1))
        val before = pageCount(a)
        touch(a, 0.5f)
        repeat(6) { click(a, R.id.read_text_big) }
        assertEquals(32, ReadConfig.getTvSize())
        touch(a, 0.5f)
        assertTrue(page(a), page(a).startsWith("        渡口"))
        assertTrue(pageCount(a) > before)
        touch(a, 0.1f)
        touch(a, 0.5f)
        val day = a.bookWidget.nextPage.getPixel(2, 2)
        click(a, R.id.read_night)
        assertTrue(ReadConfig.getNight())
        assertEquals("日间", a.findViewById<TextView>(R.id.read_night)!!.text.toString())
        assertNotEquals(day, a.bookWidget.nextPage.getPixel(2, 2))
        // 背景 gives a day page: night mode ends, its text colour with it.
        click(a, R.id.read_bg)
        assertNotEquals(app.getColor(R.color.read_night_tvColor), ReadConfig.getTvColor(app))
        assertEquals("夜间", a.findViewById<TextView>(R.id.read_night)!!.text.toString())
    }

    /** Job 2: at a size where chapter 1 fills its one page exactly (24: nine lines of nine), turning back from
     *  chapter 2 passes chapter 1's ad page on to its text. */
    @Test
    fun turnsBackOverTheAdPageOfAnExactlyFullChapter() {
        val a = open(shelfBook())
        touch(a, 0.5f)
        repeat(2) { click(a, R.id.read_text_big) }
        touch(a, 0.5f)
        readUntil(a, "渡口的船夫说")
        while (a.drawView.currentIndex == 1) touch(a, 0.2f, 0.6f)
        touch(a, 0.2f, 0.6f)
        assertTrue(page(a), page(a).startsWith("        北境的雪"))
    }

    /** Job 3: a bookmark added in the reader shows in the list; the catalog and the bookmark open their chapter. */
    @Test
    fun catalogAndBookmarksOpenTheirChapter() {
        val a = open(shelfBook())
        touch(a, 0.5f)
        click(a, R.id.tv_bookmark)
        assertEquals("添加书签成功!", ShadowToast.getTextOfLatestToast())
        click(a, R.id.read_catalog)
        answer(a, ReadBookChapterActivity::class.java) { c ->
            val list = c.findViewById<RecyclerView>(R.id.rv_chapter)!!
            waitFor { list.adapter!!.itemCount == 3 }
            row(list, 2).performClick()
        }
        waitFor { page(a).contains("船行到河心时") }
        touch(a, 0.5f)
        click(a, R.id.read_catalog)
        answer(a, ReadBookChapterActivity::class.java) { c ->
            click(c, R.id.rb_bookmark)
            waitFor { c.findViewById<ViewPager>(R.id.vp_pager)!!.currentItem == 1 }
            val marks = c.supportFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.rv_chapter)!!
            waitFor { marks.adapter!!.itemCount == 1 }
            row(marks, 0).performClick()
        }
        waitFor { page(a).contains("北境的雪") }
        click(a, R.id.tv_bookmark)
        assertEquals("删除书签成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(SqlDataUtils.selectAllBookmark(a.readData).isEmpty())
    }

    /** Job 4: a font is downloaded into files/font and used; the reader redraws its page with it. */
    @Test
    fun downloadsAndUsesFont() {
        val a = open(shelfBook())
        touch(a, 0.5f)
        click(a, R.id.read_font)
        val shown = a.bookWidget.nextPage.copy(a.bookWidget.nextPage.config, false)
        answer(a, FontsDownloadActivity::class.java) { f ->
            val grid = f.findViewById<MyGridView>(R.id.gr_layout)!!
            waitFor { grid.childCount == 3 }
            val button = { grid.getChildAt(1).findViewById<TextView>(R.id.bt_download)!! }
            assertEquals("下载", button().text.toString())
            button().performClick()
            waitFor { button().text.toString() == "使用" }
            assertTrue(File(app.filesDir, "font/DIN_Condensed.ttf").length() > 0)
            button().performClick()
        }
        assertEquals("DIN_Condensed", ReadConfig.getTypeface())
        assertFalse(a.bookWidget.nextPage.sameAs(shown))
        assertTrue(page(a).startsWith("        北境的雪"))
    }

    /** Job 5: changing source re-reads the book from the chosen site, the second one the backend lists. */
    @Test
    fun changesSourceAndRereadsFromNewSite() {
        val a = open(shelfBook())
        touch(a, 0.5f)
        click(a, R.id.read_change)
        answer(a, WebsiteListActivity::class.java) { w ->
            val list = w.findViewById<RecyclerView>(R.id.recycler_layout)!!
            waitFor { list.adapter!!.itemCount == 2 }
            (0 until 2).map { row(list, it) }
                .first { it.findViewById<TextView>(R.id.item_source)!!.text.toString() == "来源：书海驿站" }.performClick()
        }
        waitFor { a.mChapterList.size == 4 && page(a).contains("驿站的炉火") }
        assertTrue(a.mChapterList.all { it.chapter_url.contains("/novel2/") })
        assertTrue(a.readData.chapter_list_url.contains("/novel2/"))
        assertEquals("书海驿站", a.readData.book_source)
        // Read on into its second chapter and leave: opened again from the shelf, it is the new site's text under its title.
        readUntil(a, "天亮时，沈望跟着商队")
        a.finish()
        val again = open(shelfBook())
        assertTrue(page(again), page(again).contains("天亮时，沈望跟着商队"))
        assertEquals("第二章 南行", again.mChapterList[again.drawView.currentIndex].name)
    }

    /** 听书 speaks the page on screen; when the service asks for more ("read" 2008) the reader turns and hands it the next page. */
    @Test
    fun listeningHandsServiceEachPage() {
        val a = open(shelfBook(1))
        touch(a, 0.5f)
        click(a, R.id.tv_listen_book)
        val first = shadowOf(app).nextStartedService
        assertEquals(ReadAloudService::class.java.name, first.component!!.className)
        assertEquals("read", first.getStringExtra("type"))
        assertEquals(page(a), first.getStringExtra("text"))
        assertEquals(VoiceReadingActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
        waitFor { a.mChapterList[2].text != "" }
        QUtils.handlers["read"]!!.sendMessage(Message.obtain(null, 2008, 1, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(app).nextStartedService.getStringExtra("text")!!
        assertNotEquals(first.getStringExtra("text"), next)
        assertEquals(page(a), next)
    }
}
