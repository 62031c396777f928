/*
 * Refreshes the open book's data from the site described by activity.mWebRule. It searches the
 * site for readData.name, fetches each result's page, and where that page's title equals the name
 * it copies the cover image, the extra link and the chapter-list address into activity.readData.
 * It then posts UpdateReadDataUiTask to the UI thread. Any exception shows a toast and a log line
 * instead, and the UI task is then not posted.
 */
package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.WebDataUtils
import com.talnodex.yuelai.utils.LogUtils
import java.net.URLEncoder
import org.jsoup.nodes.Document

internal class UpdateReadDataRunnable(val activity: BookReadActivity) : Runnable {
    override fun run() {
        try {
            // Only the search query takes the GBK percent-encoded form; readData.name and the title
            // comparison keep the plain name.
            var key = activity.readData.name
            // The check matches only the exact lowercase string "gbk"; any other charset sends the
            // name unencoded.
            if (activity.mWebRule.charset == "gbk") {
                //如果是gbk编码，则需要转换
                key =
                    URLEncoder.encode(activity.readData.name, "GBK")
            }
            // The query is the base url, then search_uri, then "?", then search_parameter with
            // "%t" replaced by the key; for example, "q=%t" becomes "q=" followed by the encoded
            // name.
            var url = (activity.mWebRule.url + activity.mWebRule.search_uri + "?" +
                    activity.mWebRule.search_parameter.replace(
                        "%t",
                        key
                    ))
            var document: Document = WebDataUtils.setHttpHeader(
                url,
                activity.mWebRule.header!!, activity.mWebRule.list_rules
            )
            val elements = document.select(activity.mWebRule.list_rules)
            // The loop never breaks, so when several results share the title, the last match's
            // values are the ones kept.
            for (e in elements) {
                url = e.select(activity.mWebRule.title_url_rule).attr("href")
                // Any href that does not contain the base url gets the base url put in front of
                // it, so relative links become full addresses.
                if (!url.contains(activity.mWebRule.url)) {  //不包含url，则拼接
                    url = activity.mWebRule.url + url
                }
                document = WebDataUtils.setHttpHeader(
                    url,
                    activity.mWebRule.header!!, activity.mWebRule.title_rule
                )
                val name = WebDataUtils.getContentByRule(
                    document,
                    activity.mWebRule.title_rule, 1
                )
                //如果标题相同，则认为是同一本书
                if (name == activity.readData.name) {
                    if (activity.mWebRule.content_url_rule != "") {
                        // The href is kept apart, as search keeps it; web_url already holds the
                        // address the list picked.
                        activity.readData.web_add_url = e.select(activity.mWebRule.title_url_rule).attr("href")
                    }
                    //读取图片信息
                    activity.readData.book_img =
                        WebDataUtils.getImgByRule(
                            document,
                            activity.mWebRule.pic_rule, activity.mWebRule.url
                        )

                    //目录页地址
                    if (activity.mWebRule.title_url_rule != "") {
                        // The href is read again because url is reused across iterations; it gets
                        // the same joining rule as above before it is stored.
                        url = e.select(activity.mWebRule.title_url_rule).attr("href")
                        if (!url.contains(activity.mWebRule.url)) {
                            activity.readData.chapter_list_url = activity.mWebRule.url + url
                        } else {
                            activity.readData.chapter_list_url = url
                        }
                    }
                }
            }
            // This runs after the loop whether or not any title matched, so the UI task may see
            // readData unchanged.
            activity.runOnUiThread(UpdateReadDataUiTask(this))
        } catch (e: Exception) {
            ToastUtils.showMessage(activity.mActivity, "切换数据异常,请刷新重试")
            LogUtils.log(activity.TAG, "获取异常" + e)
        }
    }

}
