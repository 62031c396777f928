package com.talnodex.yuelai.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talnodex.yuelai.ui.activity.H5WebView

object H5ClickUtils {
    /** A link tapped inside a web page opens in a new H5WebView with its title. */
    fun fragmentH5Click(activity: Activity, title: String, url: String) {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("url", url)
        val intent = Intent(activity, H5WebView::class.java)
        activity.startActivity(intent.putExtra("data", bundle))
    }
}
