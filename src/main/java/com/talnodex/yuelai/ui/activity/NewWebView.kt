package com.talnodex.yuelai.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.AgreementBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.ToastUtils

/**
 * Agreement and VIP page. Extra "data" holds title, type (privacy / copyright / VIP) and, for VIP,
 * url. A url is loaded as is; otherwise the agreement text of that type comes from init/txt. No
 * result is set, so a caller waiting on it (the VIP page, 2002) sees nothing paid.
 */
class NewWebView : BaseActivity() {

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_web)
        val bundle = intent.getBundleExtra("data") ?: Bundle()
        val url = bundle.getString("url", "").toString()
        val type = bundle.getString("type", "").toString()
        findViewById<TextView>(R.id.top_title).text = bundle.getString("title", "")
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        val web = findViewById<WebView>(R.id.newWeb_web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = WebViewClient()
        if (url != "") {
            web.loadUrl(url)
        } else {
            val map = LinkedHashMap<String, Any>()
            map["type"] = type
            RClient.getImpl(mActivity).appInit(map, object : ResponseCallBack<AgreementBean> {
                override fun success(resultBean: AgreementBean?) {
                    web.loadDataWithBaseURL(null, resultBean?.txt ?: "", "text/html", "utf-8", null)
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg ?: "")
                }
            })
        }
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            else -> {}
        }
    }
}
