/*
 * Loads a book's details and chapter list through the activity's web rule, appends the new
 * chapters to the activity, and saves them to the local cache. Details are parsed first and the
 * shelf entry is updated; then the chapter page is fetched and parsed with the rule's selectors.
 * UI work goes through runOnUiThread: a refresh runnable when save is set, and the error runnable
 * for any exception. The save flag also decides between creating a new cache book and reusing one
 * found by name.
 */
package com.talnodex.yuelai.comic.ui

import android.widget.SeekBar
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils
import kotlin.math.min

class GetBookDirRunnable(val activity: ComicReadActivity, val save: Boolean) : Runnable {
    override fun run() {
        //解析详情
        try {
            WebDataUtils.getWebDataByRule(activity.mWebRule!!, activity.mBookData.name, activity.mBookData)

            //新源刷新
            if (activity.mBookData.web_id != 0 && activity.mBookData.web_id != activity.mComicData.web_id) {
                // A non-zero web_id that differs from the stored comic's means the source changed,
                // so the old cached copy, looked up by the comic's id, is removed.
                SqlDataUtils.deleteCacheBook(activity.mComicData.id.toInt())
            }

            activity.initParameter()
            SqlDataUtils.updateShelfById(activity.mBookData)

            val chapterUrl = activity.mComicData.chapter_url
            val document = WebDataUtils.setHttpHeader(chapterUrl, activity.mWebRule!!.header!!, activity.mWebRule!!.chapter_list_rule)
            val chapterInfo = "name: ${activity.mComicData.name}章节地址：${activity.mComicData.chapter_url}"

            //获取目录---------------------------------------------

            val chapterElements = document.select(activity.mWebRule!!.chapter_list_rule)
            val chapterData = ArrayList<Chapter>()
            val chapter_id = activity.mComicData.read_xid
            // The start index skips the chapters already held plus the rule's leading offset: with
            // 0 chapters held, an offset of 2 and 50 elements, elements 2 to 49 are read.
            val xid = activity.mChapterData!!.size + activity.mWebRule!!.chapter_list_xid //编号
            for (i in xid until chapterElements.size){
                //获取章节名，有最新章节也有其他
                val chapterBean = Chapter()
                chapterBean.name = chapterElements[i].select(activity.mWebRule!!.chapter_url_rule).text()
                val url = WebDataUtils.getComicImg(chapterElements[i], activity.mWebRule!!.chapter_url_rule)
                if (!url.contains(activity.mWebRule!!.url)) { //判断章节url的前缀是否存在
                    chapterBean.chapter_url = activity.mWebRule!!.url + url //没有就拼接上网址名称
                } else {
                    chapterBean.chapter_url = url
                }
                // The id is the element index, so the rule's offset is counted in it.
                chapterBean.id = i.toLong() //序号
                chapterData.add(chapterBean)
                activity.mChapterData!!.add(chapterBean)

                // Element 0 always sets the read URL; otherwise the element whose index equals
                // read_xid sets it, and only if none is stored yet.
                if (i == 0 || (i == chapter_id && activity.mComicData.chapter_read_url == "")) { //判断小说章节目录数据为第一章
                    activity.mComicData.chapter_read_url = chapterBean.chapter_url
                }
            }

            //获取目录结束,刷新进度
            if (save) {
                LogUtils.log("ComicReadActivity-mChapterDatasize", activity.mChapterData!!.size.toString())
                // chapter_id is the saved read_xid, captured before the loop.
                activity.runOnUiThread(GetBookDirRefreshRunnable(this, chapter_id))
            }

            //保存缓存数据
            if (activity.mChapterData!!.size > 0) {

                // The seek bar runs from 0 to size-1, set before the saved position, which is
                // clamped to that range. With 30 chapters and read_xid 40, progress is 29.
                val chapter_size = activity.mChapterData!!.size - 1
                activity.findViewById<SeekBar>(R.id.comic_seekBar).max = chapter_size
                activity.findViewById<SeekBar>(R.id.comic_seekBar).progress = min(chapter_id, chapter_size)

                val bookBean = BookBean()
                bookBean.book_read_type = 2
                bookBean.web_url = activity.mWebRule!!.name
                bookBean.web_id = activity.mComicData.web_id
                bookBean.name = activity.mComicData.name
                bookBean.book_img = activity.mComicData.comicPic

                if (save) {
                    // A positive id means the cache row was created; that id becomes the comic's
                    // id and is used as the key for the chapter rows.
                    val id = SqlDataUtils.addCacheBook(bookBean)
                    if (id > 0) {
                        activity.mComicData.id = id.toLong()
                        //缓存章节目录列表
                        activity.addCacheChapter(id) //插入章节信息
                    }
                } else {
                    // Without save, the chapters go under an existing cache entry found by name
                    // with type 2, the same book_read_type that is set above.
                    val queryBook = SqlDataUtils.selectCacheByName(activity.mComicData.name, 2)
                    if (queryBook.id > 0) {
                        activity.addCacheChapter(queryBook.id.toInt()) //插入章节信息
                    }
                }
            }
        } catch (e: Exception) {
            // A failure in any parsing, network or database step is shown through the error
            // runnable on the UI thread; chapters appended before the failure stay in the list.
            activity.runOnUiThread(GetBookDirErrorRunnable(this, e))
        }
    }
}
