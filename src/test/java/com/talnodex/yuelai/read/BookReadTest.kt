package com.talnodex.yuelai.read

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.read.ui.BookReadActivity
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookReadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var site: String

    @Before
    fun setUp() {
        site = "http://127.0.0.1:${TestSupport.backend().port()}/novel/"
        // 净化阅读 on (the Mine switch): the reader shows its own pages rather than the site's.
        CatchUtils.readModel = true
        var done = false
        RClient.getImpl(app, false).getWebRule(HashMap(), object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
            override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                CatchUtils.setAppRule("book", resultBean!!.list!!)
                done = true
            }

            override fun fail(msg: String?) {
                done = true
            }
        })
        TestSupport.waitUntil { done }
    }

    /** The book as the novel shelf hands it to the reader (its row, web_url from the site's rule). */
    private fun shelfBook(chapter: Int = 0): BookBean {
        val book = BookBean()
        book.name = "星河旧梦"
        book.web_id = 11
        book.book_read_type = 1
        book.chapter_list_url = site + "book/1.html"
        book.chapter_index = chapter
        SqlDataUtils.addShelf(book)
        val shelved = SqlDataUtils.selectShelf("1")!![0]
        shelved.web_url = CatchUtils.getOneRule(shelved.web_id, "book").url
        return shelved
    }

    private fun open(book: BookBean): ActivityController<BookReadActivity> {
        val intent = Intent(app, BookReadActivity::class.java).putExtra("book", book as Serializable)
        val controller = Robolectric.buildActivity(BookReadActivity::class.java, intent).setup()
        TestSupport.waitUntil { controller.get().drawView.isStarted }
        return controller
    }

    /** The text of the page on screen. */
    private fun page(a: BookReadActivity) = a.drawView.currentLines.joinToString("")

    /** Touches the page at the given fractions of the screen width: one is a tap, more a swipe. */
    private fun touch(a: BookReadActivity, vararg at: Float) {
        val w = app.resources.displayMetrics.widthPixels.toFloat()
        val y = app.resources.displayMetrics.heightPixels / 2f
        val t = SystemClock.uptimeMillis()
        a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] * w, y, 0))
        for (x in at.drop(1)) a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x * w, y, 0))
        a.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.last() * w, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Taps forward (loading chapters as the reader asks) until the page shows [text]. */
    private fun readUntil(a: BookReadActivity, text: String) {
        for (i in 0 until 20) {
            if (page(a).contains(text)) return
            // the reader asks for the next chapter as soon as one opens; wait for it to arrive
            TestSupport.waitUntil { a.mChapterList.getOrNull(a.drawView.currentIndex + 1)?.text != "" }
            touch(a, 0.9f)
        }
        throw AssertionError("never showed $text; last page: ${page(a)}")
    }

    @Test
    fun readsShelfBookPageByPageIntoNextChapterAndSavesPosition() {
        val a = open(shelfBook()).get()
        assertTrue(page(a), page(a).startsWith("        北境的雪下了整整三天"))
        assertEquals(View.GONE, a.findViewById<View>(R.id.read_no_data)!!.visibility)
        // Chapter 2 is split over two site pages ("下一页"): both parts show, the site's note is gone.
        readUntil(a, "渡口的船夫说")
        assertEquals(1, a.readData.chapter_index)
        var chapter = page(a)
        while (!a.drawView.isLastPage) {
            touch(a, 0.9f)
            chapter += page(a)
        }
        assertTrue(chapter, chapter.contains("讲一个我没听过的故事"))
        assertFalse(chapter.contains("下一页继续阅读"))
        // A swipe to the right turns back into chapter 1.
        while (a.drawView.currentIndex == 1) touch(a, 0.2f, 0.6f)
        assertEquals(0, a.readData.chapter_index)
        readUntil(a, "渡口的船夫说")
        a.finish()
        val shelved = SqlDataUtils.selectShelf("1")!![0]
        assertEquals(1, shelved.chapter_index)
        assertEquals("第二章 渡口", shelved.new_chapter)
        assertEquals(1, SqlDataUtils.selectReadHistory("1")[0].chapter_index)
    }
}
