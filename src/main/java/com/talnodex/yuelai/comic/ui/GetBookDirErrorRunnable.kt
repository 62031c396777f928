/*
 * Reports a failed chapter-list load on the UI thread: it closes the dialog, logs the exception
 * and shows a retry toast. Only when the load was a saving one does it also show the empty-content
 * layout.
 */
package com.talnodex.yuelai.comic.ui

import android.view.View
import android.widget.RelativeLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.ToastUtils

class GetBookDirErrorRunnable(private val callback: GetBookDirRunnable, private val e: Exception) : Runnable {
    override fun run() {
        callback.activity.closeDialog()
        LogUtils.log("ComicReadActivity", "获取异常$e")
        ToastUtils.showMessage(callback.activity.mActivity, "获取异常，请刷新重试...")
        if (callback.save) {
            callback.activity.findViewById<RelativeLayout>(R.id.no_message).visibility = View.VISIBLE
        }
    }
}
