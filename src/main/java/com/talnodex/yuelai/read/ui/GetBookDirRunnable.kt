package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils

import android.widget.SeekBar

/**
 * Loads the chapter list for the current book on a worker thread. With refresh set, it then opens
 * the saved chapter and creates the cache row; without it, the existing cache row is looked up.
 */
class GetBookDirRunnable(val activity:BookReadActivity,val refresh:Boolean):Runnable{
    override fun run(){
        try {
            LogUtils.log("bookReadActivity","获取规则：${activity.mWebRule}")

            val document=WebDataUtils.setHttpHeader(activity.readData.chapter_list_url, activity.mWebRule.header!!)

            var elements=document.select(activity.mWebRule.chapter_list_rule)

            val length=elements.size
            // Skips chapters already held, plus chapter_list_xid leading elements, so a rerun only
            // appends. Example: 10 held, xid 2, 15 elements gives indices 12 to 14, and id takes
            // that index.
            for(i in activity.mChapterList.size+activity.mWebRule.chapter_list_xid until length){
                val chapter=Chapter()
                chapter.name=elements[i].select(activity.mWebRule.chapter_url_rule).text()

                chapter.chapter_url=elements[i].select(activity.mWebRule.chapter_url_rule).attr("href")
                if(activity.mWebRule.content_url_rule!=""){
                    chapter.chapter_url=activity.readData.chapter_list_url+chapter.chapter_url
                }
                if(!chapter.chapter_url.contains(activity.mWebRule.url)){
                    chapter.chapter_url=activity.mWebRule.url+chapter.chapter_url
                }
                chapter.id=i.toLong()
                activity.mChapterList.add(chapter)
                // Picks the saved chapter's URL, so its text is read under its own index (its place
                // in the list, past the skipped entries).
                if(i-activity.mWebRule.chapter_list_xid==activity.readData.chapter_index){
                    activity.readData.chapter_url=chapter.chapter_url
                }
            }
            val sb=activity.findViewById<SeekBar>(R.id.sb_chapter_plan)
            sb.max=activity.mChapterList.size-1
            if(activity.mChapterList.size>0){
                // The book is marked loaded and error_site cleared only once at least one chapter
                // exists.
                activity.readData.book_read_type=1
                activity.readBook.error_site=0
                if(refresh){
                    // After a change of source the shelf row moves to the site of this list, as
                    // book details and the comic reader move it.
                    if(SqlDataUtils.selectShelf("1")?.any{it.name==activity.readData.name&&it.web_id!=activity.readData.web_id}==true){
                        SqlDataUtils.updateShelfById(activity.readData)
                    }
                    val id=SqlDataUtils.addCacheBook(activity.readData)
                    if(id>0){
                        activity.addCacheChapter(id)
                    }
                }else{
                    val cacheBook=SqlDataUtils.selectCacheByName(activity.readData.name,1)
                    if(cacheBook.id>0){
                        activity.addCacheChapter(cacheBook.id.toInt())
                    }
                }
            }
            // The chapter opens once its cache rows exist, so the text shown can be stored.
            if(refresh){
                LogUtils.log("bookRead",activity.mChapterList.toString())
                activity.runOnUiThread(GetBookDirSuccessRunnable(this))
            }
        }catch (e:Exception){
            // Any failure here, including a null header, is reported on the UI thread.
            activity.runOnUiThread(GetBookDirErrorRunnable(this,e))
        }
    }
}
