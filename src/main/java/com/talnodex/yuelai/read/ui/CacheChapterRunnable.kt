/*
 * Writes the chapter text a ShowChapterTextRunnable just displayed into that book's chapter cache
 * row, on a separate thread.
 */
package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.SqlDataUtils

class CacheChapterRunnable(private val loader: ShowChapterTextRunnable): Runnable {
    override fun run() {
        try{
            val cacheBook=SqlDataUtils.selectCacheByName(loader.activity.readData.name)
            // The loader's index is a position in the cache list, not a row id; an index past the
            // list's end throws, and the error is only logged.
            val chapterCache=SqlDataUtils.selectChapterCacheList(cacheBook.id.toInt())[loader.index]
            SqlDataUtils.updateChapterCache(chapterCache.id.toInt(),loader.text)
        }catch (e:Exception){
            LogUtils.log(loader.activity.TAG,"缓存本章节内容异常")
        }
    }
}
