package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.utils.ToastUtils

/**
 * Runs on the UI thread once the book was looked up on the new site: the old chapter list is
 * dropped and the new site's list is loaded, which then opens the saved chapter.
 */
internal class UpdateReadDataUiTask(private val loader: UpdateReadDataRunnable): Runnable {
    override fun run() {
        val activity=loader.activity
        activity.mChapterList.clear()
        activity.readData.chapter_url=""
        Thread(GetBookDirRunnable(activity,true)).start()
        ToastUtils.showMessage(activity.mActivity,"更换到"+activity.mWebRule.name)
    }
}
