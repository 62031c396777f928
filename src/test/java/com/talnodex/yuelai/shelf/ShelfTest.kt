package com.talnodex.yuelai.shelf

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.services.CatchService
import com.talnodex.yuelai.ui.activity.BookDetailsActivity
import com.talnodex.yuelai.ui.activity.ChapterDirActivity
import com.talnodex.yuelai.ui.activity.InviteFriendsActivity
import com.talnodex.yuelai.ui.activity.MainActivity
import com.talnodex.yuelai.ui.activity.ShelfMangerActivity
import com.talnodex.yuelai.ui.activity.WebSearchActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.fragment.FragmentDownload
import com.talnodex.yuelai.ui.fragment.FragmentDownloadBook
import com.talnodex.yuelai.ui.fragment.FragmentReadRecord
import com.talnodex.yuelai.ui.fragment.FragmentRecordBook
import com.talnodex.yuelai.ui.fragment.FragmentShelf
import com.talnodex.yuelai.ui.fragment.FragmentShelfBook
import com.talnodex.yuelai.ui.fragment.FragmentShelfCartoon
import com.talnodex.yuelai.ui.fragment.FragmentShelfVideo
import com.talnodex.yuelai.ui.fragment.FragmentShelfVoice
import com.talnodex.yuelai.video.ui.VideoDetailsActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.Serializable
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Shelf, shelf manager, downloads and reading history (issue 9), against the stand-in backend and sites. */
@RunWith(RobolectricTestRunner::class)
class ShelfTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val impl get() = RClient.getImpl(app, false)
    private val novels = listOf("星河旧梦", "青石巷的猫", "星火长歌")

    @Before
    fun setUp() {
        TestSupport.backend()
        // What StartActivity and MainActivity keep before any screen: the module switch and the rules.
        val init = call<InitBean> { impl.init(RequestBean().map, it) }!!
        QUtils.initBean = init
        QUtils.mModuleSwitch = init.open
        CatchUtils.setAppRule("book", call<BaseBean<WebsiteRuleBean>> { impl.getWebRule(LinkedHashMap(), it) }!!.list!!)
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    /** Runs one request of the app's client and returns its reply; a failure fails the test. */
    private fun <T> call(request: (ResponseCallBack<T>) -> Unit): T? {
        var done = false
        var result: T? = null
        var error: String? = null
        request(object : ResponseCallBack<T> {
            override fun success(resultBean: T?) { result = resultBean; done = true }
            override fun fail(msg: String?) { error = msg; done = true }
        })
        TestSupport.waitUntil { done }
        assertNull(error, error)
        return result
    }

    /** A new account, registered and logged in; the session is kept as LoginActivity keeps it. */
    private fun login() {
        val tel = "139" + (10_000_000 + (Math.random() * 89_999_999).toInt())
        call<User> { impl.userRegister(mapOf("tel" to tel, "pass" to "secret1", "email" to "$tel@example.com"), it) }
        val user = call<User> { impl.login(mapOf("tel" to tel, "pass" to "secret1"), it) }!!
        QUtils.user.uid = user.uid
        QUtils.user.token = user.token
        CatchUtils.login(user)
    }

    /** A novel of the stand-in site as book details keep it: on this device and, logged in, in book/add. */
    private fun addNovel(name: String) {
        val rule = CatchUtils.getOneRule(11, "book")
        val book = BookBean()
        book.name = name
        book.web_id = rule.id
        book.book_read_type = 1
        book.chapter_list_url = rule.url + "book/" + (novels.indexOf(name) + 1) + ".html"
        SqlDataUtils.addShelf(book)
        val map = mapOf<String, Any>("type" to "cases", "web_id" to book.web_id, "book_name" to name,
            "book_pic" to "", "chapter_url" to book.chapter_list_url, "chapter_name" to "")
        call<BookBean> { impl.getBookAdd(map, it) }
    }

    private fun serverNovels(): List<String> =
        call<BaseBean<BookBean>> { impl.getBookCases(mapOf("page" to 0, "size" to 30), it) }!!.list!!.map { it.name }

    private fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps 确定 (yes = true) or 取消 on the confirm pop the app shows last. */
    private fun confirm(yes: Boolean) {
        val pop = shadowOf(app).latestPopupWindow.contentView
        pop.findViewById<View>(if (yes) R.id.dialog_confirm else R.id.dialog_cancel)!!.performClick()
    }

    /** Job 2: the manager deletes two of three novels on this device and on the server (book/del). */
    @Test
    fun managerDeletesTwoOfThreeLocallyAndOnTheServer() {
        login()
        novels.forEach { addNovel(it) }
        val manager = Robolectric.buildActivity(ShelfMangerActivity::class.java,
            Intent(app, ShelfMangerActivity::class.java).putExtra("type", "book")).setup().get()
        val list = manager.v<RecyclerView>(R.id.recyclerview)
        assertEquals(3, list.adapter!!.itemCount)
        val picked = (0..1).map { row(list, it).findViewById<TextView>(R.id.itemShelf_tv_name)!!.text.toString() }
        row(list, 0).performClick()
        row(list, 1).performClick()
        assertEquals("删除(2)", manager.v<TextView>(R.id.tv_delete).text.toString())

        manager.v<View>(R.id.tv_delete).performClick()
        confirm(false)
        assertEquals(3, SqlDataUtils.selectShelf("1")!!.size)
        manager.v<View>(R.id.tv_delete).performClick()
        confirm(true)
        TestSupport.waitUntil { serverNovels().size == 1 }
        val left = novels - picked
        assertEquals(left, serverNovels())
        assertEquals(left, SqlDataUtils.selectShelf("1")!!.map { it.name })
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("删除", manager.v<TextView>(R.id.tv_delete).text.toString())
    }

    /** Without a login the manager deletes on this device; the server has nothing to delete, and the row goes at once. */
    @Test
    fun managerWithoutALoginDropsTheDeletedNovelAtOnce() {
        novels.take(2).forEach { details(it).v<View>(R.id.add_shelf).performClick() }
        val manager = Robolectric.buildActivity(ShelfMangerActivity::class.java,
            Intent(app, ShelfMangerActivity::class.java).putExtra("type", "book")).setup().get()
        val list = manager.v<RecyclerView>(R.id.recyclerview)
        val picked = row(list, 0).findViewById<TextView>(R.id.itemShelf_tv_name)!!.text.toString()
        row(list, 0).performClick()
        manager.v<View>(R.id.tv_delete).performClick()
        confirm(true)
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(novels.take(2) - picked, SqlDataUtils.selectShelf("1")!!.map { it.name })
        assertEquals("删除", manager.v<TextView>(R.id.tv_delete).text.toString())
    }

    /** The manager on the video shelf (b_type 3): rows show, a long press is harmless, and select all
     *  then delete empties the shelf on this device and closes the screen. */
    @Test
    fun managerOpensTheVideoShelfAndDeletesAll() {
        for (name in listOf("夏日来信", "纸飞机")) {
            val video = BookBean()
            video.name = name
            video.web_id = 31
            video.book_read_type = 3
            SqlDataUtils.addShelf(video)
        }
        val controller = Robolectric.buildActivity(ShelfMangerActivity::class.java,
            Intent(app, ShelfMangerActivity::class.java).putExtra("type", "video")).setup()
        val manager = controller.get()
        val list = manager.v<RecyclerView>(R.id.recyclerview)
        assertEquals(2, list.adapter!!.itemCount)
        row(list, 0).performLongClick()
        manager.v<View>(R.id.select_all).performClick()
        assertEquals("取消全选", manager.v<TextView>(R.id.select_all).text.toString())
        manager.v<View>(R.id.tv_delete).performClick()
        confirm(true)
        assertEquals(0, SqlDataUtils.selectShelf("3")!!.size)
        assertTrue(manager.isFinishing)
    }

    /** 星河旧梦 cached as the reader caches a book it opens: the book row and one row per chapter. */
    private fun cacheNovel(): BookBean {
        val rule = CatchUtils.getOneRule(11, "book")
        val book = BookBean()
        book.name = novels[0]
        book.web_id = rule.id
        book.web_url = rule.url
        book.book_read_type = 1
        book.chapter_list_url = rule.url + "book/1.html"
        val id = SqlDataUtils.addCacheBook(book)
        for ((i, name) in listOf("第一章 北境来信", "第二章 渡口", "第三章 星落之夜").withIndex()) {
            val chapter = ChapterCacheBean()
            chapter.b_id = id
            chapter.url = rule.url + "book/1/${i + 1}.html"
            chapter.c_name = name
            chapter.c_index = i
            SqlDataUtils.addCacheList(chapter)
        }
        return book
    }

    private inline fun <reified T : BaseFragment> FragmentDownload.tab(): T =
        supportFragmentManager.fragments.first { it is T } as T

    /** MainActivity with its 书架 tab shown. */
    private fun openShelf(): Pair<MainActivity, FragmentShelf> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (main.v<RadioGroup>(R.id.layout_rg).getChildAt(0) as RadioButton).performClick()
        return main to main.supportFragmentManager.fragments.first { it is FragmentShelf } as FragmentShelf
    }

    /** The list of the shelf's tab [T] once the pager has made it. */
    private inline fun <reified T : BaseFragment> FragmentShelf.list(): RecyclerView {
        TestSupport.waitUntil { childFragmentManager.fragments.any { it is T && it.rootView != null } }
        return (childFragmentManager.fragments.first { it is T } as T).rootView!!.findViewById(R.id.recyclerview)!!
    }

    /** Taps [view] a second after the last tap: the app drops taps closer together (QUtils.isFastClick). */
    private fun tap(view: View) {
        Thread.sleep(1000)
        view.performClick()
    }

    private fun shown(list: RecyclerView, position: Int, id: Int) =
        row(list, position).findViewById<TextView>(id)!!.text.toString()

    /** Opens the novel reader on [book] as the shelf does and waits for its first page. */
    private fun read(book: BookBean): BookReadActivity {
        val intent = Intent(app, BookReadActivity::class.java).putExtra("book", book as Serializable)
        val reader = Robolectric.buildActivity(BookReadActivity::class.java, intent).setup().get()
        TestSupport.waitUntil { reader.drawView.isStarted }
        return reader
    }

    /** Job 3: a novel once read shows in 下载管理; starting it runs CatchService, which caches every
     *  chapter (a two-page chapter whole, without the site's filler) while the row counts up; then the
     *  novel reads on with its site stopped. */
    @Test
    fun downloadsCacheEveryChapterAndTheNovelReadsOffline() {
        val site = StandInServer.start(0)
        val rule = CatchUtils.getOneRule(11, "book")
        rule.url = rule.url.replace(Regex(":\\d+/"), ":${site.port()}/")
        CatchUtils.setAppRule("book", listOf(rule))
        fun book(chapter: Int): BookBean {
            val book = BookBean()
            book.name = novels[0]
            book.web_id = rule.id
            book.web_url = rule.url
            book.book_read_type = 1
            book.chapter_list_url = rule.url + "book/1.html"
            book.chapter_index = chapter
            return book
        }
        val book = book(0)
        read(book).finish()

        val downloads = Robolectric.buildActivity(FragmentDownload::class.java).setup().get()
        val list = downloads.tab<FragmentDownloadBook>().rootView!!.findViewById<RecyclerView>(R.id.recyclerview)!!
        fun rowText(id: Int) = row(list, 0).findViewById<TextView>(id)!!.text.toString()
        assertEquals(book.name, rowText(R.id.itemCatch_tv_name))
        assertTrue(rowText(R.id.itemCatch_tv_count), rowText(R.id.itemCatch_tv_count).matches(Regex("[012]/3")))
        row(list, 0).findViewById<View>(R.id.itemCatch_layout_start)!!.performClick()
        assertEquals("缓存中", rowText(R.id.itemCatch_tv_state))

        val started = shadowOf(app).nextStartedService
        assertEquals(book.name, started.getStringExtra("name"))
        assertEquals(book.web_id, started.getIntExtra("web_id", 0))
        Robolectric.buildService(CatchService::class.java, started).create().startCommand(0, 1)
        TestSupport.waitUntil { rowText(R.id.itemCatch_tv_count) == "3/3" }
        assertEquals("已完成", rowText(R.id.itemCatch_tv_state))
        // Killed and restarted by the system, the sticky service gets no intent: it has nothing to fetch.
        Robolectric.buildService(CatchService::class.java).create().get().onStartCommand(null, 0, 2)
        val second = SqlDataUtils.selectChapterCache(book.name, 1)
        assertTrue(second, second.contains("渡口的船夫") && second.contains("讲一个我没听过的故事"))
        assertFalse(second, second.contains("本章未完"))

        // With the site down the reader turns from chapter 1 on into chapter 3, which only the download cached.
        site.stop()
        val offline = read(book(0))
        val width = app.resources.displayMetrics.widthPixels * 0.9f
        for (i in 0 until 20) {
            if (offline.drawView.currentLines.joinToString("").contains("船行到河心时")) return
            TestSupport.waitUntil { offline.mChapterList.getOrNull(offline.drawView.currentIndex + 1)?.text != "" }
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                offline.bookWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, action, width, 500f, 0))
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        throw AssertionError("chapter 3 never showed: " + offline.drawView.currentLines)
    }

    /** 编辑 turns the shown tab's rows into 删除; a confirmed delete drops the book's cache. */
    @Test
    fun downloadsEditModeDeletesACachedBook() {
        val book = cacheNovel()
        val downloads = Robolectric.buildActivity(FragmentDownload::class.java).setup().get()
        val tab = downloads.tab<FragmentDownloadBook>().rootView!!
        val list = tab.findViewById<RecyclerView>(R.id.recyclerview)!!
        downloads.v<TextView>(R.id.top_right1_text).performClick()
        TestSupport.waitUntil { row(list, 0).findViewById<TextView>(R.id.itemCatch_tv_state)!!.text == "删除" }
        assertEquals("取消", downloads.v<TextView>(R.id.top_right1_text).text.toString())
        row(list, 0).findViewById<View>(R.id.itemCatch_layout_start)!!.performClick()
        confirm(true)
        assertEquals(0, SqlDataUtils.selectAllCacheBook(1).size)
        assertEquals("", SqlDataUtils.selectChapterCache(book.name, 0))
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.no_message)!!.visibility)
    }

    /** Book details of a novel of the first site, once they have loaded. */
    private fun details(name: String): BookDetailsActivity {
        val details = Robolectric.buildActivity(BookDetailsActivity::class.java, Intent()
            .putExtra("type", "book").putExtra("name", name).putExtra("web_id", 11)).setup().get()
        TestSupport.waitUntil { details.v<TextView>(R.id.book_name).text.isNotEmpty() }
        return details
    }

    /** Job 1: a novel added in book details shows on the novel tab with the site's newer chapter; a tap
     *  opens the reader, and the row shows where reading got to once it returns; search and invite open. */
    @Test
    fun shelfShowsANovelAddedInDetailsAndOpensTheReader() {
        details(novels[0]).v<View>(R.id.add_shelf).performClick()

        val (main, shelf) = openShelf()
        val list = shelf.list<FragmentShelfBook>()
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 && shown(list, 0, R.id.item_new_chapter) != "" }
        assertEquals(novels[0], shown(list, 0, R.id.itemShelf_tv_name))
        assertEquals("未阅读", shown(list, 0, R.id.itemShelf_tv_chapter))
        assertEquals("已更新 第三章 星落之夜", shown(list, 0, R.id.item_new_chapter))

        tap(row(list, 0))
        val toReader = shadowOf(main).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val book = toReader.intent.getSerializableExtra("book") as BookBean
        assertEquals(BookReadActivity::class.java.name, toReader.intent.component!!.className)
        assertEquals(novels[0], book.name)
        read(book).finish()
        shadowOf(main).receiveResult(toReader.intent, Activity.RESULT_CANCELED, null)
        TestSupport.waitUntil { shown(list, 0, R.id.itemShelf_tv_chapter) == "阅读到: 第一章 北境来信" }

        tap(shelf.rootView!!.findViewById(R.id.iv_search)!!)
        val search = shadowOf(main).nextStartedActivity
        assertEquals(WebSearchActivity::class.java.name, search.component!!.className)
        assertEquals("book", search.getStringExtra("type"))
        tap(shelf.rootView!!.findViewById(R.id.iv_invite_view)!!)
        assertEquals(InviteFriendsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** A shelved novel read to chapter 3 from the directory still opens there from the shelf after its
     *  details were opened again. */
    @Test
    fun detailsKeepTheShelfsReadingPlace() {
        val first = details(novels[0])
        first.v<View>(R.id.add_shelf).performClick()
        first.v<View>(R.id.tv_hint_3).performClick()
        val dir = Robolectric.buildActivity(ChapterDirActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        TestSupport.waitUntil { dir.v<View>(R.id.iv_load).visibility == View.GONE }
        row(dir.v(R.id.chapter_rv), 2).performClick()
        @Suppress("DEPRECATION")
        read(shadowOf(dir).nextStartedActivity.getSerializableExtra("book") as BookBean).finish()
        details(novels[0]).finish()

        val (main, shelf) = openShelf()
        val list = shelf.list<FragmentShelfBook>()
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("阅读到: 第三章 星落之夜", shown(list, 0, R.id.itemShelf_tv_chapter))
        tap(row(list, 0))
        @Suppress("DEPRECATION")
        assertEquals(2, (shadowOf(main).nextStartedActivityForResult.intent.getSerializableExtra("book") as BookBean).chapter_index)
    }

    /** A shelved novel changed to 书海驿站 in its details, once confirmed, shows so on the shelf at once,
     *  naming no chapter, and a tap opens that site's first chapter. */
    @Test
    fun aChangeOfSiteInDetailsReachesTheShelf() {
        val (main, shelf) = openShelf()
        val list = shelf.list<FragmentShelfBook>()
        val details = details(novels[0])
        details.v<View>(R.id.add_shelf).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 1 }
        details.v<View>(R.id.more_source).performClick()
        val pick = shadowOf(details).nextStartedActivityForResult
        val sites = Robolectric.buildActivity(WebsiteListActivity::class.java, pick.intent).setup().get()
        TestSupport.waitUntil { sites.v<View>(R.id.iv_load).visibility == View.GONE }
        val found = sites.v<RecyclerView>(R.id.recycler_layout)
        (0 until found.adapter!!.itemCount).map { row(found, it) }
            .single { it.findViewById<TextView>(R.id.item_source)!!.text.toString() == "来源：书海驿站" }.performClick()
        shadowOf(details).receiveResult(pick.intent, shadowOf(sites).resultCode, shadowOf(sites).resultIntent)
        confirm(true)
        TestSupport.waitUntil { details.v<TextView>(R.id.book_source).text.toString() == "书海驿站" }
        // The second site's own chapters: one more than the first site has.
        assertEquals(listOf("林远舟", "第四章 归处"), listOf(R.id.book_author, R.id.new_chapter).map { details.v<TextView>(it).text.toString() })

        assertEquals("未阅读", shown(list, 0, R.id.itemShelf_tv_chapter))
        tap(row(list, 0))
        @Suppress("DEPRECATION")
        val reader = read(shadowOf(main).nextStartedActivityForResult.intent.getSerializableExtra("book") as BookBean)
        assertTrue(reader.drawView.currentLines.joinToString(""), reader.drawView.currentLines.joinToString("").contains("驿站的炉火"))
        assertEquals("第一章 雪夜驿站", reader.mChapterList[reader.drawView.currentIndex].name)
    }

    /** Logged in, the comic and video tabs take in what the server keeps (comic/cases, vod/cases), store it
     *  on this device, and a tap opens the comic reader or the video's details; the manager button manages
     *  the kind on show; offline, the rows stay. */
    @Test
    fun loggedInShelvesMergeTheServersComicsAndVideos() {
        login()
        call<ComicBean> { impl.getComicAdd(mapOf("type" to "cases", "web_id" to 21, "comic_name" to "山海小记",
            "chapter_url" to "", "chapter_name" to "第1话 启程"), it) }
        call<VideoBean> { impl.getVideoAdd(mapOf("type" to "cases", "web_id" to 31, "vod_name" to "夏日来信",
            "chapter_url" to "", "chapter_name" to "第2集", "chapter_xid" to 1), it) }
        val (main, shelf) = openShelf()
        val bar = shelf.rootView!!.findViewById<RadioGroup>(R.id.rg_class_view)!!
        bar.getChildAt(1).performClick()
        val comics = shelf.list<FragmentShelfCartoon>()
        TestSupport.waitUntil { comics.adapter!!.itemCount == 1 }
        assertEquals("山海小记", SqlDataUtils.selectShelf("2")!!.single().name)
        tap(row(comics, 0))
        val toComic = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(ComicReadActivity::class.java.name, toComic.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("山海小记", (toComic.getSerializableExtra("comic") as BookBean).name)
        // The manager button on this tab manages comics: deleting there (comic/del too) leaves the tab empty.
        tap(shelf.rootView!!.findViewById(R.id.iv_shelf_manager)!!)
        val toManager = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("comic", toManager.getStringExtra("type"))
        val manager = Robolectric.buildActivity(ShelfMangerActivity::class.java, toManager).setup().get()
        manager.v<View>(R.id.select_all).performClick()
        manager.v<View>(R.id.tv_delete).performClick()
        confirm(true)
        TestSupport.waitUntil { manager.isFinishing }
        assertEquals(0, call<BaseBean<BookBean>> { impl.getComicCases(mapOf("page" to 0, "size" to 30), it) }!!.list!!.size)
        shadowOf(main).receiveResult(toManager, Activity.RESULT_CANCELED, null)
        TestSupport.waitUntil { comics.visibility == View.GONE }

        bar.getChildAt(2).performClick()
        val videos = shelf.list<FragmentShelfVideo>()
        TestSupport.waitUntil { videos.adapter!!.itemCount == 1 }
        assertEquals("夏日来信", SqlDataUtils.selectShelf("3")!!.single().name)
        tap(row(videos, 0))
        val toVideo = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(VideoDetailsActivity::class.java.name, toVideo.component!!.className)
        assertEquals(listOf("夏日来信", 31, 1),
            listOf(toVideo.getStringExtra("name"), toVideo.getIntExtra("web_id", 0), toVideo.getIntExtra("playIndex", 0)))

        // With the server out of reach the video kept on this device stays on show.
        TestSupport.backendDown {
            val again = openShelf().second
            again.rootView!!.findViewById<RadioGroup>(R.id.rg_class_view)!!.getChildAt(2).performClick()
            val offline = again.list<FragmentShelfVideo>()
            val until = System.currentTimeMillis() + 1500
            TestSupport.waitUntil { System.currentTimeMillis() > until }
            assertEquals(View.VISIBLE, offline.visibility)
            assertEquals(1, offline.adapter!!.itemCount)
        }
    }

    /** With 听书 on (and 影视 off), its tab takes in the server's collection (vod/cases) and stores it here. */
    @Test
    fun loggedInListenTabMergesTheServersCollection() {
        val server = TestSupport.backend()
        server.setModule("music", true)
        server.setModule("vod", false)
        try {
            QUtils.mModuleSwitch = call<InitBean> { impl.init(RequestBean().map, it) }!!.open
            login()
            call<VideoBean> { impl.getVideoAdd(mapOf("type" to "cases", "web_id" to 31, "vod_name" to "夏日来信",
                "chapter_url" to "", "chapter_name" to "第2集", "chapter_xid" to 1), it) }
            val shelf = openShelf().second
            shelf.rootView!!.findViewById<RadioGroup>(R.id.rg_class_view)!!.findViewWithTag<View>(3).performClick()
            val list = shelf.list<FragmentShelfVoice>()
            TestSupport.waitUntil { list.adapter!!.itemCount == 1 }
            assertEquals("夏日来信", SqlDataUtils.selectShelf("3")!!.single().name)
        } finally {
            server.setModule("music", false)
            server.setModule("vod", true)
        }
    }

    /** With novels off on the server, each kind's tab on the shelf, in history and in downloads shows
     *  that kind's page, and the kind picked last is picked again on opening. */
    @Test
    fun withNovelsOffEachTabShowsItsOwnKind() {
        val server = TestSupport.backend()
        server.setModule("book", false)
        try {
            QUtils.mModuleSwitch = call<InitBean> { impl.init(RequestBean().map, it) }!!.open
            fun Any.bar() = (if (this is FragmentShelf) rootView!! else (this as Activity).window.decorView).findViewById<RadioGroup>(R.id.rg_class_view)!!
            fun Any.page() = (if (this is FragmentShelf) rootView!!.findViewById<ViewPager>(R.id.vp_pager)
                else (this as Activity).findViewById<ViewPager>(R.id.record_pager))!!.currentItem
            val shelf = openShelf().second
            shelf.bar().findViewWithTag<View>(1).performClick()
            assertEquals(0, shelf.page())
            shelf.bar().findViewWithTag<View>(2).performClick()
            val again = openShelf().second
            assertEquals(listOf(2, 1), listOf(again.bar().checkedRadioButtonId, again.page()))
            val history = Robolectric.buildActivity(FragmentReadRecord::class.java).setup().get()
            assertEquals(listOf(2, 1), listOf(history.bar().checkedRadioButtonId, history.page()))
            history.bar().findViewWithTag<View>(1).performClick()
            assertEquals(0, history.page())
            val downloads = Robolectric.buildActivity(FragmentDownload::class.java).setup().get()
            assertEquals(listOf(1, 0), listOf(downloads.bar().checkedRadioButtonId, downloads.page()))
        } finally {
            server.setModule("book", true)
        }
    }

    /** A novel read on one site and then on another keeps a history row, with its place, for each. */
    @Test
    fun historyKeepsANovelReadOnEachSite() {
        for (site in listOf(11, 12)) {
            val book = BookBean()
            book.name = novels[0]
            book.web_id = site
            book.book_read_type = 1
            book.chapter_list_url = CatchUtils.getOneRule(site, "book").url + "book/1.html"
            read(book).finish()
        }
        assertEquals(listOf(11, 12), SqlDataUtils.selectReadHistory("1").map { it.web_id }.sorted())
    }

    /** Job 4: 阅读历史 lists the novel read, a tap reopens it where it was left, and 清空 clears the novel
     *  tab's kind only. */
    @Test
    fun historyListsWhatWasReadReopensItAndClears() {
        val book = BookBean()
        book.name = novels[0]
        book.web_id = 11
        book.book_read_type = 1
        book.chapter_list_url = CatchUtils.getOneRule(11, "book").url + "book/1.html"
        read(book).finish()
        val comic = BookBean()
        comic.name = "山海小记"
        comic.book_read_type = 2
        SqlDataUtils.addReadHistory(comic)

        val history = Robolectric.buildActivity(FragmentReadRecord::class.java).setup().get()
        val tab = history.supportFragmentManager.fragments.first { it is FragmentRecordBook } as FragmentRecordBook
        val list = tab.rootView!!.findViewById<RecyclerView>(R.id.recyclerview)!!
        assertEquals(novels[0], shown(list, 0, R.id.itemShelf_tv_name))
        assertEquals("阅读到 第一章 北境来信", shown(list, 0, R.id.item_new_chapter))
        tap(row(list, 0))
        val again = shadowOf(history).nextStartedActivityForResult.intent
        assertEquals(BookReadActivity::class.java.name, again.component!!.className)
        @Suppress("DEPRECATION")
        val reopened = again.getSerializableExtra("book") as BookBean
        assertEquals(listOf(novels[0], 0, book.chapter_list_url), listOf(reopened.name, reopened.chapter_index, reopened.chapter_list_url))

        history.v<View>(R.id.top_right1_text).performClick()
        TestSupport.waitUntil { list.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, tab.rootView!!.findViewById<View>(R.id.no_message)!!.visibility)
        assertEquals(0, SqlDataUtils.selectReadHistory("1").size)
        assertEquals(1, SqlDataUtils.selectReadHistory("2").size)
    }
}
