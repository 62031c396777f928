/*
 * Fetches one chapter's text for the reader. Cached text is used first; otherwise the page at
 * chapter_url is parsed with the site rule's selectors, stripped of tags and cleared of each
 * replace-rule string. A chapter split over several pages is followed through getReadText, with
 * the text so far passed as topText, and only the last page calls showChapterText. Failures wait
 * two seconds and post GetReadTextErrorRunnable.
 */
package com.talnodex.yuelai.read.ui

import android.widget.TextView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.read.view.BookPageWidget
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.talnodex.yuelai.utils.LogUtils

class GetReadTextRunnable(
    val activity: BookReadActivity,
    val chapter_url: String,
    val index: Int,
    val topText: String,
    val refresh:Boolean
): Runnable{
    override fun run(){
        LogUtils.log("getReadText","${activity.mWebRule.name}获取内容网址：$chapter_url  章节下标：${index}")
        val text=SqlDataUtils.selectChapterCache(activity.readData.name,index)
        activity.runOnUiThread { activity.findViewById<TextView>(R.id.read_url).text=chapter_url }
        // The cache counts only on a chapter's first page. A non-empty topText means later pages
        // are being joined, so the network path runs.
        if(text!=""&&topText==""){
            LogUtils.log("readActivity","章节${index}读取缓存信息")
            activity.showChapterText(text,index,refresh)
            return
        }
        try {
            val document=WebDataUtils.setHttpHeader(this.chapter_url, activity.mWebRule.header!!)
            val elements=document.select(activity.mWebRule.content_rule)
            val paragraphs=elements.select(activity.mWebRule.content_period_rule)

            var nextUrl=""

            // 本章有下一页时，记录下一页的地址
            if(activity.mWebRule.content_next_rule!="" && document.select(activity.mWebRule.content_next_rule).text()=="下一页"){
                nextUrl=document.select(activity.mWebRule.content_next_rule).attr("href")
                if(!nextUrl.contains(activity.mWebRule.url)){
                    nextUrl=activity.mWebRule.url+nextUrl
                }
            }
            var top=topText
            if(activity.mWebRule.content_period_rule=="br"){
                // With br as the paragraph rule, the whole block's HTML is taken and each <br> and
                // &nbsp; becomes a space before the tags are stripped below.
                top += elements.html().replace("<br>"," ").replace("&nbsp;"," ")
            }else{
                for (paragraph in paragraphs){
                    LogUtils.log("chapter_list", "$paragraph")
                    top += "        ${paragraph.text()}\r\n"
                }
            }
            // If no paragraphs matched and no earlier pages were passed, top is still empty, so
            // the raw block HTML is used.
            if(top==""){
                top=elements.html().replace("<br>"," ").replace("&nbsp;"," ")
            }

            top=FontUtils.delHTMLTag(top)
            if(activity.mWebRule.content_replace_rule.size>0){
                for(rule in activity.mWebRule.content_replace_rule){
                    top=top.replace(rule,"")
                }
            }
            if(nextUrl!=""){
                // The same index carries over, so every page of a chapter joins into one text.
                activity.getReadText(nextUrl,index,refresh,top)
            }else{
                activity.showChapterText(top,index,refresh)
            }
        }catch (e:Exception){
            Thread.sleep(2000)
            LogUtils.log(activity.TAG,"报错信息：$e")
            activity.findViewById<BookPageWidget>(R.id.read_widget).post(GetReadTextErrorRunnable(this))
        }
    }
}
