/*
 * Shows a web page whose url and title come from the data bundle of the starting intent, with a
 * loading dialog that closes when a page finishes loading. Page script can call into the activity
 * through the android bridge. The activity in turn runs page functions: get_read_add on pause and
 * finish, and get_refresh on message 3001 or result code 3005. Links with schemes other than http
 * and https are handed to other apps instead of being loaded.
 */
package com.talnodex.yuelai.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.LoadDialogFragment
import com.talnodex.yuelai.utils.H5ClickUtils

class H5WebView : BaseActivity() {

    private var loadDialog: LoadDialogFragment? = null

    override fun addHandler(): String {
        return "h5web"
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    /**
     * Posts to the WebView's queue so the page function runs on the UI thread, including when
     * called from finish. It has an effect only if the loaded page defines get_read_add.
     */
    private fun addReadRecord(){

        findViewById<WebView>(R.id.newWeb_web).post({
            println("保存漫画阅读记录")
            findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_read_add();")
        })

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {

        // A missing data bundle throws here; title and url default to empty strings.
        val bundle = intent.getBundleExtra("data")!!
        val title = bundle.getString("title", "").toString()
        val url = bundle.getString("url", "").toString()
        println("请求网址： $url")

        if (url == "") {
            finish()
        }
        // An empty title hides the back button and the menu title bar.
        if (title != "") {
            findViewById<TextView>(R.id.top_title).text = title
            findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        } else {
            findViewById<TextView>(R.id.top_back).visibility = View.GONE
            findViewById<View>(R.id.menu_title).visibility = View.GONE
        }
        // Dismisses any dialog left from an earlier call before showing a new full-screen one,
        // which onPageFinished later dismisses.
        if (loadDialog != null) {
            loadDialog!!.dismiss()
        }
        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        loadDialog!!.show(supportFragmentManager, "")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources from loading inside https pages.
            findViewById<WebView>(R.id.newWeb_web).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        findViewById<WebView>(R.id.newWeb_web).loadUrl(url)
        // Exposes this activity to page script as window.android. Only methods marked
        // @JavascriptInterface, here UrlCallback, can be called from the page.
        findViewById<WebView>(R.id.newWeb_web).addJavascriptInterface(this, "android")
        val webSettings = findViewById<WebView>(R.id.newWeb_web).settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.newWeb_web).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.newWeb_web).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished can fire for each navigation, so dismiss runs every time while
                // the dialog reference is set.
                if (loadDialog != null) {
                    loadDialog!!.dismiss()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Any other scheme, such as a tel: link, is opened through ACTION_VIEW, and an
            // exception (for example, no app to handle it) is ignored. Returning true stops the
            // WebView from loading such links, while false lets http(s) pages load in place.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http:") &&
                    !url.startsWith("https:")
                ) {
                    try {
                        val intent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                    return true
                }
                return false
            }
        }
    }

    @JavascriptInterface
    fun UrlCallback(title: String, url: String) {
        println("$title********************** JS   ***********************************$url")
        H5ClickUtils.fragmentH5Click(mActivity, title, url)
    }

    override fun click(v: View?, arg: Int) {


        when (v!!.id) {
            R.id.top_back -> finish()
            else -> {}
        }
    }

    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        // Message 3001 makes the page refresh itself through its get_refresh function.
        if (msg.what == 3001){
            println("请求H5 的地址  ")
            findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_refresh();")


        }
    }

    /**
     * The read record is requested after super.finish, and any exception is ignored, so closing
     * goes ahead either way.
     */
    override fun finish() {
        super.finish()
        try {
            addReadRecord()

        }catch (e:Exception){

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK with request 2004 reloads the page, and request 100 does nothing. Result code
        // 3005, for any request, posts a call to the page's get_refresh.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {

                    100 -> {

                    }
                    2004 -> {
                        findViewById<WebView>(R.id.newWeb_web).reload()
                    }
                    else -> {}
                }
            }
            3005 -> {

                findViewById<WebView>(R.id.newWeb_web).post({

                    println("请求H5方法")
                    findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_refresh();")


                })

            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_web)
        initView()


    }

    /**
     * Saves the read record on every pause, not only when the screen is finishing.
     */
    override fun onPause() {
        super.onPause()
        addReadRecord()
    }
}
