/*
 * Shows one configured website in a WebView and turns taps on matching links into searches.
 * initView sets mShowUrl, registers the broadcast receivers and installs the WebView client;
 * initData then loads mShowUrl with the site's headers. After each page loads, the site's hide
 * script runs. A tapped link that matches mData.href starts a TitleLookupTask, and a title it
 * finds opens WebSearchActivity instead of the page. Broadcasts can change mShowUrl (and, for
 * videos, mData) and reload; the dialog shown during loading is closed when the page finishes.
 */
package com.talnodex.yuelai.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.ui.activity.WebSearchActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.DanceProgressView
import com.talnodex.yuelai.ui.view.LoadingDialog
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * An empty url makes initView fall back to mData.web_url; mShow_index is matched against the
 * "index" extra in videoReceiver, so only one fragment reacts to a video broadcast.
 */
class FragmentFindCommonSource constructor(var mData: WebSiteBean, var mType: String, url: String = "", var mShow_index: Int = 0) : BaseFragment() {
  private var customDialog: LoadingDialog? = null
  private var mShowUrl: String = ""
  /**
   * Holds every receiver added through registerAppReceiver, so onDestroyView can unregister
   * exactly those and then clear the list.
   */
  private val mReceivers = ArrayList<BroadcastReceiver>()

  init {
    if (url != "") {
      mShowUrl = url
    }
    // Kept in the arguments, so the fragment the system recreates (rotation, process restore)
    // shows the same site and page.
    arguments = Bundle().apply {
      putSerializable("data", mData); putString("type", mType); putString("url", url); putInt("index", mShow_index)
    }
  }

  /**
   * The values this passes are overwritten in onCreate from the fragment's arguments.
   */
  constructor() : this(WebSiteBean(), "")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // All four values are read back even when empty; an empty "url" leaves mShowUrl as "", which
    // initView then replaces with web_url.
    mData = requireArguments().getSerializable("data") as WebSiteBean
    mType = requireArguments().getString("type", "")
    mShowUrl = requireArguments().getString("url", "")
    mShow_index = requireArguments().getInt("index")
  }

  override fun addHandler(): String = "book_web"

  override fun getLayout(): Int = R.layout.fragment_find_book_source

  override fun click(v: View?, arg: Int) {
    when (v!!.id) {
      else -> {
      }
    }
  }

  override fun dealMessage(msg: Message) {
    when (msg.what) {
      else -> {
      }
    }
  }

  /**
   * Does nothing when no dialog has been shown yet.
   */
  fun hideDialog() {
    customDialog?.dismiss()
  }

  private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
    // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; below it,
    // the app's own signature permission does.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context!!.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      context!!.registerReceiver(receiver, filter, context!!.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
    }
    mReceivers.add(receiver)
  }

  // The receivers are registered with each view (initView), so they go with it.
  override fun onDestroyView() {
    super.onDestroyView()
    for (receiver in mReceivers) context!!.unregisterReceiver(receiver)
    mReceivers.clear()
  }

  /**
   * Reached from initView's caller, pull-to-refresh and both receivers. The thread only posts the
   * load back onto the WebView's own thread. loadUrl sends mData.header as extra headers, so that
   * map must be non-null. The dialog opened here is closed in onPageFinished.
   */
  override fun initData() {
    showDialog()
    Thread(Runnable {
      rootView!!.findViewById<WebView>(R.id.web_view).post {
        LogUtils.log("fragmentFindCommonSource", "加载网址：$mShowUrl")
        rootView!!.findViewById<WebView>(R.id.web_view).loadUrl(mShowUrl, mData.header!!)
      }
    }).start()
  }

  @SuppressLint("SetJavaScriptEnabled")
  override fun initView(rootView: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val webSettings = rootView.findViewById<WebView>(R.id.web_view).settings
      webSettings.mixedContentMode =
        WebSettings.LOAD_NORMAL  // 5.0网络开始禁止了https与http混用，以下为解决办法
    }

    // A url given at construction or by a receiver wins; otherwise the site's base address is
    // shown.
    if (mShowUrl == "") {
      mShowUrl = mData.web_url
    }
    LogUtils.log("fragmentFindCommonSource", "当前需要显示的地址：$mShowUrl")

    // Receivers are registered only for sites that have an alternate female_url or a non-empty
    // type_arr; other sites ignore those broadcasts.
    if (mData.female_url != "") {
      val mIntentFilter = IntentFilter()
      mIntentFilter.addAction("com.find.book")
      registerAppReceiver(localReceiver(), mIntentFilter)
    }
    if (mData.type_arr.size > 0) {
      val mIntentFilter = IntentFilter()
      mIntentFilter.addAction("com.find.video")
      registerAppReceiver(videoReceiver(), mIntentFilter)
    }

    val webSettings = rootView.findViewById<WebView>(R.id.web_view).settings
    webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

    webSettings.javaScriptEnabled = true //支持js 关键
    // 支持通过JS打开新窗口
    webSettings.javaScriptCanOpenWindowsAutomatically = true
    webSettings.blockNetworkImage = false
    webSettings.domStorageEnabled = true
    webSettings.domStorageEnabled = true // 开启 DOM storage API 功能
    webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    rootView.findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
    rootView.findViewById<WebView>(R.id.web_view).isVerticalScrollBarEnabled = false//垂直不显示
    rootView.findViewById<WebView>(R.id.web_view).isHorizontalScrollBarEnabled = false

    rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    // Pulling down reloads the current mShowUrl; onPageFinished calls finishRefresh to end the
    // gesture.
    rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
      .setOnRefreshListener { initData() }
    rootView.findViewById<WebView>(R.id.web_view).webViewClient =
      object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
          super.onPageFinished(view, url)
          LogUtils.log("onPageFinished", "加载完成....")
          // 隐藏 指定的标签
          if (url != null) {
            // mData.hide is script text placed as the body of mClose and run through a javascript:
            // URL after every load. Showing the WebView here undoes the INVISIBLE set by
            // videoReceiver.
            val js = "JavaScript:" +
                "function mClose(){" + mData.hide +
                "}" + "mClose();"
            view!!.loadUrl(js)
            rootView.findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
            rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
          }
          // Posted even when url is null, so the loading dialog closes on every finished load.
          rootView.findViewById<WebView>(R.id.web_view).post {
            hideDialog()
          }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
          super.onPageStarted(view, url, favicon)
          LogUtils.log("fragmentFindBook", "3333请求的网址" + url)
        }

        // Returning true stops the WebView from loading the link; non-http(s) schemes are always
        // stopped this way.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
          showDialog("读取中...")
          QUtils.isFastClick()
          rootView.findViewById<DanceProgressView>(R.id.layout_load).playAnimation()
          LogUtils.log("fragmentFindBook", "----------${Date().time}")
          if (!url.startsWith("http:") && !url.startsWith("https:")) {
            hideDialog()
            rootView.findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
            return true
          }
          val p = Pattern.compile(mData.href) //快速匹配
          if (p.matcher(url).find() || url.contains(mData.href)) {
            LogUtils.log("web_source", "准备进搜索" + url + "  ----  " + mData.title_rule + " ")
            // Type 2 is used for the video source and 0 otherwise; it only affects the body and
            // fallback lookups.
            val myFutureTask = TitleLookupTask(url, mData, if(mType == "video") 2 else 0)
            val thread = Thread(myFutureTask)
            thread.start()

            // Waits up to 3 seconds for the title lookup, because the return value must say whether
            // the WebView loads the link; a lookup that fails or takes longer lets it load the link.
            val s = try { myFutureTask.get(3, TimeUnit.SECONDS) } catch (e: Exception) { "" }
            // An empty title, whether from a failure or a timeout, falls through to return false,
            // so the link loads normally.
            if (s != "") {
              LogUtils.log("fragmentFindBook", "发现标题：$s")
              val intent = Intent(mActivity, WebSearchActivity::class.java)
              // Spaces are stripped before the title is handed to WebSearchActivity as the search
              // name.
              intent.putExtra("name", s.replace(" ", ""))
              intent.putExtra("type", mType)
              startActivity(intent)
              hideDialog()
              rootView.findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
              return true
            }
          }
          rootView.findViewById<DanceProgressView>(R.id.layout_load).stopAnimation()
          return false
        }

        // Called off the UI thread, so the blocking OkHttp call is allowed here. With a non-empty
        // header map, every resource (page, scripts, images) is fetched again with those headers;
        // an empty map leaves loading to the WebView.
        override fun shouldInterceptRequest(
          view: WebView?,
          request: WebResourceRequest?
        ): WebResourceResponse? {
          if (mData.header!!.isNotEmpty()) {
            val requestUrl = request!!.url.toString()
            for (req in mData.header!!) {
              // The site's headers overwrite any same-named headers the WebView sent.
              request.requestHeaders[req.key] = req.value
            }
            return getNewResponse(requestUrl, request.requestHeaders)
          }
          return super.shouldInterceptRequest(view, request)

        }

        // Creates a new OkHttpClient for each request. Any exception, including a missing body or
        // content type hit by !!, returns null, and the WebView then loads the request itself.
        fun getNewResponse(
          url: String,
          headers: Map<String, String>
        ): WebResourceResponse? {
          try {
            val builder = Request.Builder().url(url)
            for (key in headers.keys) {
              builder.addHeader(key, headers[key]!!)
            }
            val request = builder.build()
            val response = OkHttpClient().newCall(request).execute()
            // Example: "text/html; charset=UTF-8" passes the lowercase check, but the
            // case-sensitive replace leaves it unchanged. The ";" split then yields "text/html",
            // which is what WebResourceResponse expects as a MIME type.
            var contentType =
              response.header("Content-Type", response.body!!.contentType()!!.type)!!
            if (contentType.lowercase(Locale.getDefault())
                .contains("charset=utf-8")
            ) {
              contentType = contentType.replace("charset=utf-8".toRegex(), "")
            }
            if (contentType.contains(";")) {
              contentType = contentType.substringBefore(";").trim()
            }
            // WebResourceResponse's second argument is the encoding; here it comes from the
            // Content-Encoding header, or "utf-8" when that header is absent.
            val content = response.header("Content-Encoding", "utf-8")
            return WebResourceResponse(contentType, content, response.body!!.byteStream())
          } catch (e: Exception) {
          }
          return null
        }
      }
  }

  /**
   * Reacts only when the broadcast "name" equals this site's web_name. isChecked selects
   * female_url, otherwise web_url, and the page reloads.
   */
  fun localReceiver() : BroadcastReceiver {
    return object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        val result = intent.extras!!.getString("name")
        val isChecked = intent.extras!!.getBoolean("isChecked")
        if(result == mData.web_name) {
          mShowUrl = if(isChecked) {
            mData.female_url
          }else{
            mData.web_url
          }
          initData()
        }
      }
    }
  }

  /**
   * Dismisses any current dialog first so only one is tracked at a time; empty text uses
   * LoadingDialog's own default text.
   */
  fun showDialog(text: String = "") {
    customDialog?.dismiss()
    customDialog = if (text == "") {
      LoadingDialog(mActivity!!)
    }else{
      LoadingDialog(mActivity!!, text)
    }
    customDialog!!.show()
  }

  /**
   * Reloads only when the broadcast index equals mShow_index and the url differs. For example,
   * index 1 with a new url reloads only the fragment created with index 1.
   */
  fun videoReceiver(): BroadcastReceiver {
    return object :BroadcastReceiver(){
      override fun onReceive(context: Context, intent: Intent) {
        val url = intent.extras!!.getString("url")
        val index = intent.extras!!.getInt("index", 0)
        LogUtils.log("videoReceiver", "接收数据：$url    ----   index $index  vo ---  $mShow_index")
        if(mShow_index == index && url != mShowUrl) {
          mShowUrl = url.toString()

          try{
            // The WebView stays hidden until onPageFinished. If the "video" extra is missing or
            // not a WebSiteBean, the cast throws, the old mData is kept, and the new url still
            // loads.
            rootView!!.findViewById<WebView>(R.id.web_view).visibility = View.INVISIBLE
            mData = intent.extras!!.getSerializable("video") as WebSiteBean
          }catch (e: Exception) {
            LogUtils.log("videoReceiver", "数据：$mData")
          }
          initData()
        }
      }
    }
  }

  /**
   * The callable tries sources in order and returns the first non-empty title. First the head of a
   * page fetched with the site headers, then that page's body using type, then a second fetch by
   * Jsoup. It returns "" if all fail; exceptions surface through get, where the caller turns them
   * into "".
   */
  class TitleLookupTask(
    url: String,
    mData: WebSiteBean,
    type: Int
  ) : FutureTask<String>(
    Callable {
      val doc = WebDataUtils.setHttpHeader(
        url,
        mData.header!!
      )
      var title =
        WebDataUtils.getContentByRule(doc.head(), mData.title_rule)
      if (title == ""){
        title =
          WebDataUtils.getContentByRule(doc.body(), mData.title_rule, type)
      }else{
        return@Callable title
      }

      if(title == "") {
        // This fetch sends none of mData.header.
        val doc1 = Jsoup.connect(url).get()
        title =
          WebDataUtils.getContentByRule(doc1, mData.title_rule, type)
      }
      return@Callable title
    }
  )
}
