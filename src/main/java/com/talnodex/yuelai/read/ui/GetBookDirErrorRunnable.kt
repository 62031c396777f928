/*
 * Reports a failed chapter-list load on the UI. It closes the dialog and logs the exception, then
 * queues further work on the page widget. That work shows an error toast and, for a refresh load,
 * switches to the empty page.
 */
package com.talnodex.yuelai.read.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.talnodex.yuelai.R
import com.talnodex.yuelai.read.view.BookPageWidget
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.LogUtils

class GetBookDirErrorRunnable(
    private val loader: GetBookDirRunnable,
    private val e: Exception
): Runnable {
    override fun run() {
        loader.activity.closeDialog()
        LogUtils.log(loader.activity.TAG,"报错信息：$e")
        loader.activity.findViewById<BookPageWidget>(R.id.read_widget).post {
            ToastUtils.showMessage(loader.activity.mActivity,"请求内容出错！~")
            // Only a refresh load shows the no-data panel and top bar and hides the change, URL,
            // bookmark and listen controls. Otherwise the page already shown stays as it is.
            if(loader.refresh){
                loader.activity.findViewById<ConstraintLayout>(R.id.read_no_data).visibility=View.VISIBLE
                loader.activity.findViewById<LinearLayout>(R.id.book_layout_top).visibility=View.VISIBLE
                loader.activity.findViewById<TextView>(R.id.read_change).visibility=View.GONE
                loader.activity.findViewById<TextView>(R.id.read_url).visibility=View.GONE
                loader.activity.findViewById<TextView>(R.id.tv_bookmark).visibility=View.GONE
                loader.activity.findViewById<TextView>(R.id.tv_listen_book).visibility=View.GONE
            }
            loader.activity.closeDialog()
        }
    }
}
