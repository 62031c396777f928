/*
 * Shows a failed chapter-text load with a toast. For a refresh load it also shows the empty page
 * and top bar without the change, URL, bookmark and listen controls.
 */
package com.talnodex.yuelai.read.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.ToastUtils

class GetReadTextErrorRunnable(private val loader: GetReadTextRunnable): Runnable {
    override fun run() {
        val activity=loader.activity
        ToastUtils.showMessage(activity.mActivity,"请求内容出错！~")
        // A non-refresh failure keeps the current page, and only the toast and the dialog closing
        // happen.
        if (loader.refresh) {
            activity.findViewById<ConstraintLayout>(R.id.read_no_data).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.book_layout_top).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.read_change).visibility = View.GONE
            activity.findViewById<TextView>(R.id.read_url).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_bookmark).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_listen_book).visibility = View.GONE
        }
        activity.closeDialog()
    }
}
