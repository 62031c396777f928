package com.talnodex.yuelai.utils

import android.app.Activity
import android.content.Intent

object ShareUtil {
    /** Opens the system share sheet with the text followed by the url on its own line. */
    fun shareText(activity: Activity, text: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "$text\n$url")
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
