/*
 * Posted after the chapter list loads; if any chapters exist, it opens the read content at the
 * given chapter index and the saved page.
 */
package com.talnodex.yuelai.comic.ui

class GetBookDirRefreshRunnable(private val callback: GetBookDirRunnable, private val progress: Int) : Runnable {
    override fun run() {
        if (callback.activity.mChapterData!!.size > 0) {
            //根据索引设置内容
            callback.activity.getReadContent(progress, callback.activity.mComicData.read_page)
        }
    }
}
