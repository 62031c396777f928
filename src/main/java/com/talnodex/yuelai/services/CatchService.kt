/*
 * Downloads and stores the text of every chapter of a cached book that is not yet marked cached.
 * Each start reads the book name and source id from the intent, then loads the site's "book" rule
 * and the book's chapter list from the database. It then runs a worker thread that fetches each
 * chapter's pages, cleans the text, saves it and messages the handlers registered under
 * "download_book" and "main". A volatile flag set in onDestroy is read before each chapter, so all
 * running threads wind down together.
 */
package com.talnodex.yuelai.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.NotificationUtil
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils
import org.jsoup.select.Elements

class CatchService:Service() {
    private var chapterList: List<Chapter> = ArrayList()
    // Set by onDestroy (the downloads tab's pause stops the service): each thread ends after the
    // chapter in hand.
    @Volatile private var stopped = false
    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings no intent, so no book to fetch.
        if (intent==null) return super.onStartCommand(intent, flags, startId)
        //读取intent传入的数据
        val name=intent.getStringExtra("name")!!
        // A missing "web_id" reads as 0, and 0 only shows the toast; no rule is loaded and no
        // thread is started.
        val webId=intent.getIntExtra("web_id",0)

        ToastUtils.showMessage(this@CatchService,"下载中...")
        if (webId!=0){
            // The rule supplies the header, the content, next-page and paragraph selectors, the
            // base url and the replace strings used in the loop below.
            val book= CatchUtils.getOneRule(webId,"book")
            val bookBean=SqlDataUtils.selectCacheByName(name)
            // The book is looked up by name in the cache, and its chapters are walked in the order
            // this list holds them.
            chapterList=SqlDataUtils.selectChapterCacheList(bookBean.id.toInt())
            // Each start runs its own thread; it keeps the list of its own book.
            val chapters=chapterList

            //开启线程请求，数据获取不涉及ui操作放在子线程中读取
            Thread(Runnable {
                for (i in 0 until chapters.size){
                    val chapter=chapters[i]
                    // The flag is read only here, so a chapter already being fetched is finished
                    // and saved before the thread ends.
                    if (stopped) {
                        break
                    }
                    // A c_state of 1 marks a chapter already cached, so a new start on the same
                    // book resumes with the chapters still missing.
                    if (chapter.c_state==1) {
                        continue
                    }
                    NotificationUtil.initNotificationManager(this@CatchService, "小说下载",chapter.name,0)
                    try {
                        var chapter_data=""
                        var page_url=chapter.chapter_url
                        // As in the reader, a chapter split over pages goes on at the link whose
                        // text is "下一页", and the rule's replace strings are taken out.
                        while (page_url!=""){
                            val document=WebDataUtils.setHttpHeader(page_url,book.header!!)
                            val element: Elements = document.select(book.content_rule)
                            // Cleared on every page, so the loop ends unless this page carries a
                            // next link.
                            page_url=""
                            if (book.content_next_rule!="" && document.select(book.content_next_rule).text()=="下一页"){
                                page_url=document.select(book.content_next_rule).attr("href")
                                // A relative href is prefixed with the base url; for example,
                                // "/b/2.html" becomes book.url+"/b/2.html".
                                if (!page_url.contains(book.url)) page_url=book.url+page_url
                            }
                            // With "br", the whole content HTML is kept and its other tags are
                            // stripped after the loop. With any other rule, each matched element
                            // becomes one line indented by eight spaces and ended with CRLF.
                            if (book.content_period_rule=="br"){
                                //将换行标签与空格实体替换为空格
                                chapter_data+=element.html().replace("<br>"," ").replace("&nbsp;"," ")
                            }else{
                                val ele_list=element.select(book.content_period_rule)
                                for (paragraph in ele_list){
                                    LogUtils.debug("chapter_list", paragraph.toString())
                                    chapter_data+="        "+paragraph.text()+"\r\n"
                                }
                            }
                        }
                        // Tags are stripped only once, after all pages of the chapter are joined.
                        var content_data=FontUtils.delHTMLTag(chapter_data)
                        for (rule in book.content_replace_rule){
                            content_data=content_data.replace(rule,"")
                        }
                        SqlDataUtils.updateChapterCache(chapter.id.toInt(),content_data)
                        // The downloads tab, when open, reloads its counts.
                        QUtils.handlers["download_book"]?.sendEmptyMessage(3001)
                        //通知主界面该章节已缓存
                        val message = Message.obtain()
                        // Message 3007 carries the chapter id in arg1 and 1 in arg2. If no "main"
                        // handler is registered, the !! throws after the text is already saved,
                        // and the catch below logs the chapter as failed.
                        message.what = 3007
                        message.arg1 = chapter.id.toInt()
                        message.arg2 = 1
                        val handler=QUtils.handlers["main"]
                        handler!!.sendMessage(message)
                        LogUtils.debug("CatchService","缓存成功 "+chapter.id)
                    }catch (e:Exception){
                        // On failure, the loop moves straight on to the next chapter. The delayed
                        // post on the main looper only writes a log line after 10 seconds, and the
                        // chapter is left for a later start.
                        LogUtils.debug("CatchService","缓存失败 "+chapter.id)
                        Handler(Looper.getMainLooper()).postDelayed({
                            LogUtils.debug("CatchService","重新缓存 "+chapter.id)
                        },10000)
                    }
                }

            }).start()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Only the flag is set; running threads are not interrupted and stop at their next chapter
        // check.
        stopped = true
        LogUtils.info("service:", "停止服务")
    }
}
