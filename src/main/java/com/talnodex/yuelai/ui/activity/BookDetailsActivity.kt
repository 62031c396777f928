/*
 * Shows the details screen for one book or comic, picked by the "type", "name" and "web_id"
 * extras, and lets the user shelve it, read it, share it or switch its source site. onCreate runs
 * initView, which reads the extras into mBook and wires clicks and scrolling, then initData, which
 * starts the details and recommendation loads. getDetailsData looks up the site rule and fills
 * mBook on a background thread through WebDataUtils, then hands over to setShowData on the UI
 * thread, which syncs the cache and shelf rows and fills the views. click() ignores every button
 * while mBook.chapter_list_url is empty. A source change goes out to WebsiteListActivity with
 * SOURCE_CODE and comes back through onActivityResult, which reloads the details.
 */
package com.talnodex.yuelai.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.ui.adapter.BookShowAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.AutoTextView
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.HeaderImageView
import com.talnodex.yuelai.ui.view.LoadingDialog
import com.talnodex.yuelai.ui.view.MyGridView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenSizeUtils
import com.talnodex.yuelai.utils.ShareUtil
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.ViewUtils
import com.talnodex.yuelai.utils.WebDataUtils
import java.util.Date

class BookDetailsActivity : BaseActivity() {
    /**
     * The book shown on screen and the one state every step shares: filled from the extras,
     * completed in place by the background fetch, and replaced by a fresh bean when a
     * recommendation is tapped.
     */
    var mBook = BookBean()

    /*********控件属性  */
    private var isContentShow = false

    /*********内容属性  */
    private var lineCountContent = 0
    private lateinit var likeAdapter: BookShowAdapter
    private var likeBookDataBean: List<BookBean>? = null
    /**
     * Either "book" or "comic"; any other value matches none of the type branches below.
     */
    private var mType: String = ""
    /**
     * Only one loading dialog is kept; an old one is dismissed before a new one is shown, and
     * setShowData dismisses it when the fetch ends.
     */
    private var customDialog: LoadingDialog? = null

    override fun getStateView(): View? {
        return findViewById<View>(R.id.top_view_state)
    }

    /**
     * Mirrors a shelf entry to the server. click() calls it only when the user is logged in.
     * Comics send comic_name/comic_pic and books send book_name/book_pic; the outcome is only
     * logged.
     */
    private fun addServiceShelf() {
        // With no name there is nothing to identify the entry on the server side.
        if (mBook.name == "") return
        val map: MutableMap<String, Any> = HashMap()
        map["type"] = "cases"
        map["web_id"] = mBook.web_id
        map["chapter_url"] = mBook.chapter_list_url
        map["chapter_name"] = ""
        if (mType == "comic") {
            map["comic_name"] = mBook.name
            map["comic_pic"] = mBook.book_img
            RClient.getImpl(mActivity,false).getComicAdd(map, object : ResponseCallBack<ComicBean> {
                override fun fail(msg: String?) {
                    LogUtils.log("bookDetailsActivity", "保存异常：$msg")
                }

                override fun success(resultBean: ComicBean?) {
                    LogUtils.log("bookDetailsActivity", "添加书架成功...")
                }
            })
        } else {
            map["book_name"] = mBook.name
            map["book_pic"] = mBook.book_img
            RClient.getImpl(mActivity,false).getBookAdd(map, object : ResponseCallBack<BookBean> {
                override fun fail(msg: String?) {
                    LogUtils.log("bookDetailsActivity", "保存异常：$msg")
                }

                override fun success(resultBean: BookBean?) {
                    LogUtils.log("bookDetailsActivity", "添加书架成功...")
                }
            })
        }
    }

    /**
     * Takes the rule for web_id under the current type, stamps the site url and name on mBook, and
     * then fetches the rest of the book off the UI thread.
     */
    private fun getDetailsData(web_id: Int) {
        if (customDialog != null) {
            customDialog!!.dismiss()
        }
        customDialog = LoadingDialog(mActivity)
        customDialog!!.show()
        try {
            var bean: WebsiteRuleBean? = null
            if (mType == "book") {
                bean = CatchUtils.getOneRule(web_id, "book")
            } else if (mType == "comic") {
                bean = CatchUtils.getOneRule(web_id, "comic")
            }
            // If mType is neither type, bean stays null and this throws; the catch below then
            // closes the dialog and shows the error toast.
            mBook.web_url = bean!!.url
            mBook.book_source  = bean.name
            // WebDataUtils fills mBook in place on the new thread; only after that does
            // setShowData run back on the UI thread, because it touches views.
            var runnable = Runnable {
                WebDataUtils.getWebDataByRule(bean, mBook.name, mBook)
                runOnUiThread { setShowData() }
            }
            Thread(runnable).start()
        } catch (exception: Exception) {
            customDialog!!.dismiss()
            ToastUtils.showMessage(mActivity, "获取详情数据信息异常")
        }
    }

    //获取相关推荐
    private fun getRecoList() {
        // Starts from an empty list so the grid code has a list before the request answers.
        likeBookDataBean = ArrayList()
        val map: MutableMap<String, Any> = HashMap()
        if (mType == "book") {
            val grLayout = findViewById<MyGridView>(R.id.gr_layout)
            // Books use 4 columns and ask for 8 items, giving two full rows; comics below use 3
            // columns and 6 items, also two rows.
            grLayout.numColumns = 4
            map["size"] = 8
            RClient.getImpl(mActivity,false).getBookReco(map, object : ResponseCallBack<BaseBean<BookBean>> {
                override fun fail(msg: String?) {
                    LogUtils.log("bookDetailsActivity", "保存异常：$msg")
                    // no_message is hidden on failure as well, just as setRecoData hides it on
                    // success.
                    findViewById<TextView>(R.id.no_message).visibility = View.GONE
                }

                override fun success(resultBean: BaseBean<BookBean>?) {
                    LogUtils.log("bookDetailsActivity", "推荐数据：" + resultBean.toString())
                    likeBookDataBean = resultBean!!.list
                    setRecoData()
                }
            })
        } else if (mType == "comic") {
            val grLayout = findViewById<MyGridView>(R.id.gr_layout)
            grLayout.numColumns = 3
            map["size"] = 6
            RClient.getImpl(mActivity,false).getComicReco(map,object : ResponseCallBack<BaseBean<BookBean>> {
                    override fun fail(msg: String?) {
                        LogUtils.log("bookDetailsActivity", "保存异常：$msg")
                        findViewById<TextView>(R.id.no_message).visibility = View.GONE
                    }

                    override fun success(resultBean: BaseBean<BookBean>?) {
                        LogUtils.log("bookDetailsActivity", "推荐数据：" + resultBean.toString())
                        likeBookDataBean = resultBean!!.list
                        setRecoData()
                    }
                })
        }
    }

    /**
     * Both loads are asynchronous and independent. The grid click handler calls this again after
     * swapping mBook.
     */
    private fun initData() {
        getDetailsData(mBook.web_id)
        getRecoList()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_break).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_share).setOnClickListener(MyClick())
        findViewById<AutoTextView>(R.id.tv_bookContent).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.add_shelf).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.continue_read).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.more_source).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_hint_3).setOnClickListener(MyClick())
        FontUtils.setTextBold(findViewById(R.id.book_name))
        val window = window
        val decorView = window.decorView
        // Lets the layout draw under the status bar; the scroll listener below then decides what
        // the header looks like.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The name extra must be present; !! throws if it is missing.
        mBook.name = intent.getStringExtra("name")!!
        mBook.web_id = intent.getIntExtra("web_id", 0)
        // A missing type becomes the text "null", which matches neither branch.
        mType = intent.getStringExtra("type").toString()
        if (mType == "book") {
            mBook.book_read_type =  1
            findViewById<TextView>(R.id.tv_hint_3).visibility = View.VISIBLE
        } else if (mType == "comic") {
            mBook.book_read_type = 2
            findViewById<TextView>(R.id.tv_hint_3).visibility = View.VISIBLE
        }
        // A web_id of 0 is the default for a missing extra, so the screen shows a toast and
        // closes.
        if (mBook.web_id == 0) {
            ToastUtils.showMessage(mActivity, "获取详情数据信息异常")
            finish()
            return
        }
        FontUtils.setTextBold(findViewById(R.id.book_name))
        FontUtils.setTextBold(findViewById(R.id.tv_hint_1))
        FontUtils.setTextBold(findViewById(R.id.tv_hint_2))
        FontUtils.setTextBold(findViewById(R.id.tv_hint_3))
        FontUtils.setTextBold(findViewById(R.id.tv_hint_4))
        // 通过控制滚动位置, 改变头部透明度
        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // 50 px is the switch point: at scrollY 51 the menu turns opaque, the status bar
                // text turns dark and the title shows; at 50 or less the header is transparent
                // again.
                if (scrollY > 50) {
                    findViewById<ConstraintLayout>(R.id.top_menu_layout).setBackgroundColor(getColor(R.color.menu_color))
                    StatusBarUtils.setDarkText(
                        mActivity
                    )
                    findViewById<TextView>(R.id.content_title).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.top_menu_layout).setBackgroundColor(getColor(R.color.transparent))
                    StatusBarUtils.setTranslucent(
                        mActivity, 0
                    )
                    findViewById<TextView>(R.id.content_title).visibility = View.GONE
                }
            }
        })
        val gridView = findViewById<MyGridView>(R.id.gr_layout)
        gridView.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view,
                                                  position, id ->
                    LogUtils.log("detailsActivity", "当前点击$position")
                    // A recommendation opens inside this same screen. It starts from an empty book
                    // with its name and web_id, the type stays the same, and both the details and
                    // the recommendations are loaded again.
                    val detailsBean: BookBean = likeBookDataBean!![position]
                    mBook = BookBean().apply { book_read_type = mBook.book_read_type }
                    mBook.name = detailsBean.name
                    mBook.web_id = detailsBean.web_id
                    initData()
                }
    }

    /**
     * Switches the description between two lines and its full height. setShowData calls it after
     * each load, and a tap on the description calls it too.
     */
    private fun setContentText() {
        if (mBook == null || TextUtils.isEmpty(mBook.describe)) return
        if (lineCountContent == 0) {
            // Counts lines for the screen width minus 32 dp of margin; the result is cached in
            // lineCountContent.
            lineCountContent = QUtils.getTextViewLines(
                findViewById<AutoTextView>(R.id.tv_bookContent),
                ScreenSizeUtils.getInstance(mActivity)
                    .screenWidth - QUtils.dip2px(
                    mActivity, 32f
                )
            )
        }
        // A one-line description can't be expanded, so the arrow is hidden and the text stops
        // taking taps.
        if (lineCountContent < 2) {
            findViewById<AutoTextView>(R.id.tv_bookContent).isFocusable = false
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.GONE
            findViewById<AutoTextView>(R.id.tv_bookContent).isEnabled = false
        } else {
            findViewById<ImageView>(R.id.iv_contentMore).visibility = View.VISIBLE
            findViewById<AutoTextView>(R.id.tv_bookContent).isFocusable = true
            findViewById<AutoTextView>(R.id.tv_bookContent).isEnabled = true
        }
        // Starting from false, the first call (from setShowData) collapses to 2 lines and sets
        // true; the next tap expands to lineCountContent lines and sets false, and so on.
        if (isContentShow) {
            // 要取整数行数(以便后面判断,是否展开),非省略号(...)那一行数据,不显示省略号
            findViewById<AutoTextView>(R.id.tv_bookContent).maxLines = lineCountContent
            findViewById<AutoTextView>(R.id.tv_bookContent).minLines = lineCountContent
            findViewById<AutoTextView>(R.id.tv_bookContent).emptyWidth = QUtils.dip2px(mActivity, 0f)
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore)
                .setBackgroundResource(R.mipmap.icon_down_shown)
        } else {
            findViewById<AutoTextView>(R.id.tv_bookContent).maxLines = 2
            findViewById<AutoTextView>(R.id.tv_bookContent).minLines = 2
            findViewById<AutoTextView>(R.id.tv_bookContent).emptyWidth = QUtils.dip2px(mActivity, 70f)
            isContentShow = !isContentShow
            findViewById<ImageView>(R.id.iv_contentMore)
                .setBackgroundResource(R.mipmap.icon_down_no_shown)
        }
        // The text goes to both the plain text and setAutoText, so the view has it both ways.
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.describe
        findViewById<AutoTextView>(R.id.tv_bookContent).setAutoText(mBook.describe)
    }

    /**
     * Runs on the UI thread after the fetch, and again from onActivityResult when a source pick is
     * cancelled; each run also toggles the description through setContentText.
     */
    fun setShowData() {
        //判断是否更换过站点,此书id不一致
        val detailsBean: BookBean = SqlDataUtils.selectCacheByName(mBook.name, mBook.book_read_type)
        // A cached row for the same name under another site is dropped; for example, a cache
        // web_id of 3 against a shown web_id of 5 deletes row 3's cache.
        if (detailsBean.web_id != 0 && detailsBean.web_id != mBook.web_id) {
            SqlDataUtils.deleteCacheBook(detailsBean.id.toInt())
        }
        //修改缓存中的数据
        detailsBean.web_id = mBook.web_id
        detailsBean.name = mBook.name
        // The shelf row follows the site on show only after a change of site; otherwise it keeps
        // its reading place. The row then opens at mBook.chapter_index, the first chapter, so it
        // names no chapter (未阅读), as 加入书架 stores a new row, while this screen keeps showing
        // the newest one; the shelf is told, as after 加入书架.
        if (SqlDataUtils.selectShelf(mBook.book_read_type.toString())?.any { it.name == mBook.name && it.web_id != mBook.web_id } == true) {
            val newest = mBook.new_chapter
            mBook.new_chapter = ""
            SqlDataUtils.updateShelfById(mBook)
            mBook.new_chapter = newest
            // Message 1000 to the handler registered as "shelf_book" is the same signal sent after
            // 加入书架.
            QUtils.handlers.get("shelf_book")?.sendEmptyMessage(1000)
        }
        if (customDialog != null) {
            customDialog!!.dismiss()
        }
        if (mType == "comic") {
            // Comic covers are loaded with the site rule's header, so the rule is looked up again
            // here; header!! throws if the rule has none. Book covers go through Glide with
            // 10-wide rounded corners.
            ViewUtils.setImageBgVague(findViewById(R.id.iv_bg), mBook.book_img)
            val headerImageView = findViewById<HeaderImageView>(R.id.iv_book_img)
            val web_Rule: WebsiteRuleBean = CatchUtils.getOneRule(mBook.web_id, "comic")
            headerImageView.setUrl(mBook.book_img)
            headerImageView.setHeader(web_Rule.header!!)
            headerImageView.setError(R.mipmap.comic_load_bg)
            headerImageView.setPlaceholder(R.mipmap.comic_load_bg)
            headerImageView.onLoad()
        } else {
            val headerImageView = findViewById<HeaderImageView>(R.id.iv_book_img)
            QUtils.loadImage( headerImageView, mBook.book_img, GlideRoundedCornersTransform(
                mActivity, 10f,
                GlideRoundedCornersTransform.CornerType.ALL
            ))
        }
        // An empty chapter list url means the fetch found no chapters. Button 1 opens the source
        // list and any other button closes the screen; until then click() ignores every button.
        if (mBook.chapter_list_url == "") {
            GetDialog.commonConfirmPop(
                mActivity,
                "获取数据异常",
                "获取数据失败，请更换其它站源!",
                object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        if (position == 1) changeSource() else finish()
                    }
                })
        }
        findViewById<TextView>(R.id.book_name).text = mBook.name
        findViewById<TextView>(R.id.content_title).text = mBook.name
        findViewById<TextView>(R.id.book_author).text = mBook.author

        // An empty state is shown as 连载中.
        findViewById<TextView>(R.id.book_state).text = if (mBook.book_state == "") "连载中" else mBook.book_state
        findViewById<TextView>(R.id.book_classify).text = mBook.classify
        findViewById<AutoTextView>(R.id.tv_bookContent).text = mBook.describe

        findViewById<TextView>(R.id.book_source).text = mBook.book_source
        findViewById<TextView>(R.id.new_chapter).text = mBook.new_chapter.toString()

        //查询数据库，判断是否已加入书架
        if (SqlDataUtils.isBookOnShelf(mBook.name, mBook.book_read_type)) {
            findViewById<TextView>(R.id.add_shelf).text = "已加入"
            findViewById<TextView>(R.id.add_shelf)
                    .setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.detail_btn_icon_bookshelf), null, null, null)
            findViewById<TextView>(R.id.add_shelf).setTextColor(getColor(R.color.color_99))
        } else {
            findViewById<TextView>(R.id.add_shelf).text = "加入书架"
            findViewById<TextView>(R.id.add_shelf).setTextColor(getColor(R.color.black))
            findViewById<TextView>(R.id.add_shelf).setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.detail_btn_icon_join), null, null, null)
        }
        setContentText()
        CatchUtils.getAdTime()
        val date = Date()
        val ts = date.time / 1000
    }

    /**
     * Sends the current name, web_id and type; the pick comes back through onActivityResult under
     * SOURCE_CODE.
     */
    fun changeSource() {
        val intent = Intent(mActivity, WebsiteListActivity::class.java)
        intent.putExtra("bookName", mBook.name)
        intent.putExtra("web_id", mBook.web_id)
        intent.putExtra("type", mType)
        startActivityForResult(intent, SOURCE_CODE)
        overridePendingTransition(R.anim.chapter_in, R.anim.chapter_out)
    }

    protected override fun click(v: View?, arg: Int) {
        // This guard runs before the switch, so even the back button (tv_break) does nothing while
        // no chapter list has loaded.
        if (mBook.chapter_list_url == "") {
            return
        }
        var intent: Intent? = null
        when (v!!.id) {
            R.id.tv_break -> finish()
            R.id.iv_contentMore, R.id.tv_bookContent -> setContentText()

            R.id.tv_hint_3 -> {
                val intent1: Intent = Intent(mActivity, ChapterDirActivity::class.java)
                intent1.putExtra("type", mType)
                intent1.putExtra("data", mBook)
                startActivity(intent1)
            }
            R.id.add_shelf -> {
                // new_chapter is cleared on mBook itself before it is stored, so the shelf row
                // names no chapter and mBook keeps the empty value afterwards.
                mBook.new_chapter = ""
                val addResult = SqlDataUtils.addShelf(mBook)

                // 1 means added and 0 means already there; any other result shows no toast. The
                // server copy is sent either way when the user is logged in.
                if (addResult == 1) {
                    ToastUtils.showMessage(mActivity, "添加书架成功！")
                    findViewById<TextView>(R.id.add_shelf).text = "已加入"
                    findViewById<TextView>(R.id.add_shelf).setTextColor(getColor(R.color.color_99))
                    findViewById<TextView>(R.id.add_shelf)
                            .setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.detail_btn_icon_bookshelf), null, null, null)
                    if (QUtils.handlers.get("shelf_book") != null) {
                        val myHandler: Handler? = QUtils.handlers.get("shelf_book")
                        myHandler?.sendEmptyMessage(1000)
                    }
                } else if (addResult == 0) ToastUtils.showMessage(mActivity, "已在书架中！")
                if (QUtils.user.isLogin)
                    addServiceShelf()
            }
            R.id.continue_read -> {
                // Books go to BookReadActivity under the extra "book"; comics go to
                // ComicReadActivity under "comic".
                if (mType == "book") {
                    intent = Intent(mActivity, BookReadActivity::class.java)
                    intent.putExtra("book", mBook)
                } else if (mType == "comic") {
                    intent = Intent(mActivity, ComicReadActivity::class.java)
                    intent.putExtra("comic", mBook)
                }
                LogUtils.log("details_activity", mBook.toString())
                startActivity(intent)
            }
            R.id.more_source -> changeSource()

            // Needs QUtils.initBean to be loaded; !! throws otherwise.
            R.id.tv_share -> ShareUtil.shareText(mActivity, QUtils.initBean!!.shareText, QUtils.initBean!!.shareUrl)
        }
    }

    /**
     * Only SOURCE_CODE results are handled. RESULT_OK asks for confirmation first; any other
     * result just redraws the current data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SOURCE_CODE) {
            if (resultCode == RESULT_OK) {
                GetDialog.commonConfirmPop(
                    mActivity,
                    "切换站源",
                    "切换站源将清空缓存！",
                    object : GetDialog.OnClick {
                        override fun click(pos: Int) {
                            if (pos != 0) {
                                // A returned web_id of 0 keeps the current site. Clearing
                                // chapter_list_url blocks click() until the new fetch fills it
                                // again.
                                if (data!!.getIntExtra("web_id", 0) != 0) mBook.web_id = data.getIntExtra("web_id", 0)
                                mBook.chapter_list_url = ""
                                getDetailsData(mBook.web_id)
                            }
                        }
                    })
            } else {
                setShowData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /***加载相关推荐  */
    fun setRecoData() {
        likeAdapter = BookShowAdapter(
            mActivity,
            likeBookDataBean
        )
        findViewById<MyGridView>(R.id.gr_layout).adapter = likeAdapter
        findViewById<TextView>(R.id.no_message).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initView, because every step after it looks up views by
        // id.
        setContentView(R.layout.book_details_activity)
        initView()
        initData()
    }

    companion object {
        /**
         * Request code shared by changeSource and onActivityResult.
         */
        private const val SOURCE_CODE = 101
    }
}
