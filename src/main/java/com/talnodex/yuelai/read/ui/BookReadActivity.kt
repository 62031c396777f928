package com.talnodex.yuelai.read.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.ReadBook
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.read.view.BookPageWidget
import com.talnodex.yuelai.read.view.DrawView
import com.talnodex.yuelai.services.ReadAloudService
import com.talnodex.yuelai.ui.activity.FontsDownloadActivity
import com.talnodex.yuelai.ui.activity.ReadBookChapterActivity
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.DanceProgressView
import com.talnodex.yuelai.ui.view.LoadDialogFragment
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.talnodex.yuelai.utils.ToastUtils

/**
 * The novel reader. Extra "book" is the BookBean to read (chapter_index is the chapter to open).
 * The chapter list comes from the cache or the book's site (GetBookDirRunnable), each chapter's
 * text from the cache or the site (GetReadTextRunnable); DrawView lays the text out in pages that
 * bookWidget shows and turns. Handler "read" answers DrawView's 1003 (load chapter arg1) and
 * ReadAloudService's 2008 (next text to speak). Leaving saves the position to shelf and history.
 */
class BookReadActivity : BaseActivity() {
    val TAG = "BookReadActivity"
    val REQUEST_CHAPTER = 206
    val REQUEST_FONT = 207
    val REQUEST_CHANGE_SOURCE = 205
    val REQUEST_VOICE = 4000

    lateinit var readData: BookBean
    val readBook = ReadBook()
    lateinit var mWebRule: WebsiteRuleBean
    var mChapterList: MutableList<Chapter> = ArrayList()
    lateinit var drawView: DrawView
    lateinit var bookWidget: BookPageWidget
    private var loadDialog: DialogFragment? = null
    private var isMenuShow = false
    /** Read aloud reached a chapter that is still loading: it goes on once that chapter is in. */
    private var speakWhenLoaded = false

    private val pageTouch = object : BookPageWidget.TouchListener {
        override fun center() {
            if (isMenuShow) hideMenu() else showMenu()
        }

        override fun prePage(): Boolean {
            if (isMenuShow) {
                hideMenu()
                return false
            }
            return pageTurned(drawView.turnBack(), drawView.currentIndex - 1, "已经是第一页了")
        }

        override fun nextPage(): Boolean {
            if (isMenuShow) {
                hideMenu()
                return false
            }
            return pageTurned(drawView.turnForward(), drawView.currentIndex + 1, "已经是最后一章了")
        }

        override fun cancel() {
            drawView.cancelLoad()
            showTopRead()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.read_book_activity)
        initView()
        initData()
    }

    override fun addHandler(): String {
        return "read"
    }

    override fun getStateView(): View? {
        return null
    }

    private fun initView() {
        StatusBarUtils.initStatusBar(mActivity)
        bookWidget = findViewById(R.id.read_widget)
        drawView = DrawView(this, 0)
        drawView.setPageWidget(bookWidget)
        // The page after each chapter's text is kept for the ad unless the user is VIP.
        drawView.setEndLinesMode(QUtils.user.vip == 0)
        bookWidget.setTouchListener(pageTouch)
        for (id in intArrayOf(R.id.top_back, R.id.read_change, R.id.read_web_change, R.id.tv_bookmark,
                R.id.tv_listen_book, R.id.read_catalog, R.id.read_font, R.id.read_text_small, R.id.read_text_big,
                R.id.read_night, R.id.read_bg, R.id.read_page_mode)) {
            findViewById<View>(id).setOnClickListener(MyClick())
        }
        findViewById<SeekBar>(R.id.sb_chapter_plan).setOnSeekBarChangeListener(ChapterSeekBarListener(this))
        findViewById<TextView>(R.id.read_night).text = if (ReadConfig.getNight()) "日间" else "夜间"
        findViewById<TextView>(R.id.read_page_mode).text = PAGE_MODES[ReadConfig.getPageMode()]
        findViewById<DanceProgressView>(R.id.layout_book_load).visibility = View.VISIBLE
        findViewById<DanceProgressView>(R.id.layout_book_load).playAnimation()
    }

    private fun initData() {
        readData = intent.getSerializableExtra("book") as BookBean
        LogUtils.log(TAG, "阅读：$readData")
        mWebRule = CatchUtils.getOneRule(readData.web_id, "book")
        // A chapter list cached from the same site is read at once and only topped up from the
        // site; otherwise the site's list is loaded first and then opens the saved chapter.
        val cacheBook = SqlDataUtils.selectCacheByName(readData.name, 1)
        if (cacheBook.id > 0 && cacheBook.web_id == readData.web_id) {
            mChapterList.addAll(SqlDataUtils.selectChapterCacheList(cacheBook.id.toInt()))
        }
        if (mChapterList.size == 0) {
            Thread(GetBookDirRunnable(this, true)).start()
        } else {
            findViewById<SeekBar>(R.id.sb_chapter_plan).max = mChapterList.size - 1
            getReadText(mChapterList[readData.chapter_index].chapter_url, readData.chapter_index, true)
            Thread(GetBookDirRunnable(this, false)).start()
        }
    }

    fun getReadText(url: String, index: Int, refresh: Boolean, topText: String = "") {
        Thread(GetReadTextRunnable(this, url, index, topText, refresh)).start()
    }

    fun showChapterText(text: String, index: Int, refresh: Boolean) {
        // A load finishing after the screen closed must not draw into the released pages.
        runOnUiThread {
            if (isDestroyed) return@runOnUiThread
            ShowChapterTextRunnable(this, index, text, refresh).run()
            if (speakWhenLoaded && index == drawView.currentIndex + 1) {
                speakWhenLoaded = false
                speakNextPage()
            }
        }
    }

    /**
     * Cache rows for the chapter list of cache book [id]; rows already there are kept.
     */
    fun addCacheChapter(id: Int) {
        for (i in 0 until mChapterList.size) {
            val chapterBean = ChapterCacheBean()
            chapterBean.b_id = id
            chapterBean.url = mChapterList[i].chapter_url
            chapterBean.c_name = mChapterList[i].name
            chapterBean.c_index = i
            SqlDataUtils.addCacheList(chapterBean)
        }
    }

    /**
     * Switches between the laid-out pages and the site's own page (read_url) of the chapter. The
     * flag holds the view the next call switches to; the chosen view is kept as the read mode.
     */
    fun changeReadPage() {
        val web = findViewById<WebView>(R.id.read_web)
        if (readData.read_type) {
            findViewById<TextView>(R.id.read_web_change).text = "净化"
            web.visibility = View.VISIBLE
            web.loadUrl(findViewById<TextView>(R.id.read_url).text.toString())
            findViewById<LinearLayout>(R.id.book_layout_top).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.read_web_change).text = "网页"
            web.visibility = View.GONE
        }
        readData.read_type = !readData.read_type
        CatchUtils.readModel = readData.read_type
    }

    /**
     * Brings the chapter seek bar and the bookmark button in line with the chapter on screen.
     */
    fun showTopRead() {
        readData.chapter_index = drawView.currentIndex
        findViewById<SeekBar>(R.id.sb_chapter_plan).progress = readData.chapter_index
        val icon = if (SqlDataUtils.selectBookmarkByName(bookmarkBean())) R.mipmap.icon_bookmark_minus
            else R.mipmap.icon_bookmark_add
        findViewById<TextView>(R.id.tv_bookmark).setCompoundDrawablesWithIntrinsicBounds(getDrawable(icon), null, null, null)
    }

    fun closeDialog() {
        loadDialog?.dismiss()
        loadDialog = null
    }

    private fun showLoadDialog() {
        closeDialog()
        loadDialog = LoadDialogFragment()
        loadDialog!!.show(supportFragmentManager, "")
    }

    /**
     * What a page turn answered: 0 turned, 1 no page that way, 2 the chapter there is not loaded
     * yet (it is requested).
     */
    private fun pageTurned(result: Int, near: Int, end: String): Boolean {
        when (result) {
            0 -> {
                showTopRead()
                return true
            }
            1 -> ToastUtils.showMessage(mActivity, end)
            else -> {
                ToastUtils.showMessage(mActivity, "正在加载...")
                loadChapter(near)
            }
        }
        return false
    }

    private fun loadChapter(index: Int) {
        if (index < 0 || index >= mChapterList.size) return
        if (mChapterList[index].text == "") {
            getReadText(mChapterList[index].chapter_url, index, false)
        } else {
            drawView.loadChapter(index)
        }
    }

    private fun bookmarkBean(): BookBean {
        val bookBean = BookBean()
        bookBean.chapter_index = drawView.currentIndex
        bookBean.web_url = readData.web_url
        bookBean.name = readData.name
        bookBean.new_chapter = mChapterList[drawView.currentIndex].name
        return bookBean
    }

    private fun changeBookmark() {
        val bookBean = bookmarkBean()
        if (SqlDataUtils.selectBookmarkByName(bookBean)) {
            if (SqlDataUtils.deleteBookmark(bookBean)) ToastUtils.showMessage(mActivity, "删除书签成功!")
        } else {
            if (SqlDataUtils.addBookmark(bookBean)) ToastUtils.showMessage(mActivity, "添加书签成功!")
        }
        showTopRead()
    }

    private fun showMenu() {
        isMenuShow = true
        findViewById<LinearLayout>(R.id.book_layout_top).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.read_bottom_menu).visibility = View.VISIBLE
    }

    private fun hideMenu() {
        isMenuShow = false
        findViewById<LinearLayout>(R.id.book_layout_top).visibility = View.GONE
        findViewById<LinearLayout>(R.id.read_bottom_menu).visibility = View.GONE
    }

    /**
     * Text size and font change the line breaks, so the chapter is laid out again from its first
     * page; colours only need a redraw.
     */
    private fun relayout() {
        drawView.loadPage(drawView.currentIndex, true)
    }

    private fun changeSource() {
        val intent = Intent(mActivity, WebsiteListActivity::class.java)
        intent.putExtra("bookName", readData.name)
        intent.putExtra("web_id", mWebRule.id)
        intent.putExtra("type", "book")
        startActivityForResult(intent, REQUEST_CHANGE_SOURCE)
    }

    private fun chapterCatalog() {
        val intent = Intent(mActivity, ReadBookChapterActivity::class.java)
        readData.chapter_index = drawView.currentIndex
        intent.putExtra("data", readData)
        intent.putExtra("type", "book")
        startActivityForResult(intent, REQUEST_CHAPTER)
        hideMenu()
    }

    private fun listenBook() {
        readBook.voice_start = true
        speakPage()
        startActivityForResult(Intent(mActivity, VoiceReadingActivity::class.java), REQUEST_VOICE)
        hideMenu()
    }

    /**
     * Hands the text of the page on screen to the read-aloud service.
     */
    private fun speakPage() {
        val lines = drawView.currentLines ?: return
        val intent = Intent(mActivity, ReadAloudService::class.java)
        intent.putExtra("type", "read")
        intent.putExtra("text", lines.joinToString(""))
        startService(intent)
    }

    override fun dealMessage(msg: Message) {
        if (isDestroyed) return
        when (msg.what) {
            1003 -> loadChapter(msg.arg1)
            2008 -> speakNextPage()
        }
    }

    /**
     * The service has spoken the page: turn to the next one (passing the page after a chapter's
     * text, which has none) and speak it.
     */
    private fun speakNextPage() {
        if (!readBook.voice_start) return
        val before = drawView.currentLines
        var result = drawView.turnForward()
        if (result == 0 && drawView.currentLines == before) result = drawView.turnForward()
        bookWidget.postInvalidate()
        if (pageTurned(result, drawView.currentIndex + 1, "已经是最后一章了")) speakPage()
        else speakWhenLoaded = result == 2
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.read_change -> changeSource()
            R.id.read_web_change -> changeReadPage()
            R.id.tv_bookmark -> changeBookmark()
            R.id.tv_listen_book -> listenBook()
            R.id.read_catalog -> chapterCatalog()
            R.id.read_font -> startActivityForResult(Intent(mActivity, FontsDownloadActivity::class.java), REQUEST_FONT)
            R.id.read_text_small -> if (ReadConfig.reduceTvSize()) relayout()
            R.id.read_text_big -> if (ReadConfig.plusTvSize()) relayout()
            R.id.read_night -> {
                ReadConfig.changeNightLight()
                findViewById<TextView>(R.id.read_night).text = if (ReadConfig.getNight()) "日间" else "夜间"
                drawView.refreshPages()
            }
            R.id.read_bg -> {
                // Backgrounds and text colours share their index, so each background keeps a
                // readable colour. A background is a day page, so night mode ends.
                ReadConfig.setNightLight(false)
                findViewById<TextView>(R.id.read_night).text = "夜间"
                val index = (ReadConfig.arrBgDrawable.indexOf(ReadConfig.getBgDrawableId()) + 1) % ReadConfig.arrBgDrawable.size
                ReadConfig.setBgBitmap(index)
                ReadConfig.setTheme(index)
                drawView.refreshPages()
            }
            R.id.read_page_mode -> {
                ReadConfig.setPageMode((ReadConfig.getPageMode() + 1) % PAGE_MODES.size)
                findViewById<TextView>(R.id.read_page_mode).text = PAGE_MODES[ReadConfig.getPageMode()]
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VOICE) {
            // 4002: reading aloud was stopped; 4001: the panel was only closed.
            if (resultCode == 4002) readBook.voice_start = false
            return
        }
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CHAPTER -> {
                val index = data!!.getIntExtra("chapter_index", 0)
                showLoadDialog()
                getReadText(mChapterList[index].chapter_url, index, true)
            }
            REQUEST_FONT -> {
                drawView.setTypeface(false)
                relayout()
            }
            REQUEST_CHANGE_SOURCE -> {
                val webId = data!!.getIntExtra("web_id", 0)
                if (webId == 0) return
                showLoadDialog()
                mWebRule = CatchUtils.getOneRule(webId, "book")
                readData.web_id = webId
                readData.web_url = data.getStringExtra("web_url") ?: ""
                readData.book_source = mWebRule.name
                Thread(UpdateReadDataRunnable(this)).start()
            }
        }
    }

    /**
     * Saves the chapter and page on screen to the shelf and the read history (and the account's
     * history when logged in).
     */
    private fun addReadRecord() {
        readData.chapter_index = drawView.currentIndex
        readData.page_index = drawView.displayedPage
        readData.new_chapter = mChapterList[drawView.currentIndex].name
        readData.book_read_type = 1
        SqlDataUtils.updateShelf(readData)
        SqlDataUtils.addReadHistory(readData)
        if (QUtils.user.isLogin) {
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "read"
            map["web_id"] = readData.web_id
            map["book_name"] = readData.name
            map["book_pic"] = readData.book_img
            map["chapter_url"] = mChapterList[drawView.currentIndex].chapter_url
            map["chapter_name"] = readData.new_chapter
            map["chapter_xid"] = readData.chapter_index
            map["chapter_page"] = readData.page_index
            RClient.getImpl(mActivity, false).getBookAdd(map, UploadDataCallback())
        }
    }

    override fun finish() {
        try {
            if (drawView.isStarted) addReadRecord()
        } catch (e: Exception) {
            LogUtils.log(TAG, "保存阅读记录异常$e")
        }
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawView.release()
    }

    companion object {
        private val PAGE_MODES = arrayOf("仿真", "平移", "覆盖", "无动画")
    }
}
