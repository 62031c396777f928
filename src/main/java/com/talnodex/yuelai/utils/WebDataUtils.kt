/*
 * Scrapes book and chapter data from websites using per-site rules, where each rule field of a
 * WebsiteRuleBean is a CSS selector that jsoup applies to pages fetched through one shared OkHttp
 * client. setHttpHeader is the single fetch point. The search functions build a query URL, read
 * the result list, fetch each result's detail page and fill a BookBean through getOneWebData,
 * which calls the field extractors getContentByRule and getImgByRule. Most failures are caught and
 * logged, so callers get empty strings, empty documents or partly filled lists instead of
 * exceptions. getManyWebDataByRule also checks QUtils.searchBool for each result and posts every
 * parsed book to the handler registered as "http_search".
 */
package com.talnodex.yuelai.utils

import android.os.Bundle
import android.os.Message
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.ui.activity.CodecThread
import java.net.URLEncoder
import java.util.Date
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/**
 * Every member sits in the companion object, so callers use them as static helpers without
 * creating an instance.
 */
class WebDataUtils {

    companion object {

        val okHttpClient = OkHttpClient()
        /**
         * One builder is shared by every request: setHttpHeader only sets the url on it before
         * building, so any header added through getRequestBuilder stays on all later requests.
         */
        private val requestBuilder: Request.Builder = Request.Builder()

        /**
         * Prefers the data-hreflink attribute of the matched elements and falls back to href; an
         * empty rule gives an empty string without touching the element.
         */
        fun getComicImg(element: Element, rule: String): String {
            if (rule == "")
                return ""
            var url = element.select(rule).attr("data-hreflink")
            if (url == "") {
                url = element.select(rule).attr("href")
            }
            return url
        }

        /**
         * type picks what is read first: 1 reads the alt attribute, 2 reads the inner HTML cut by
         * QUtils.cutOutStringByRule at "<i>", and 0 reads nothing. Any empty result then falls
         * back to the combined text of the matches.
         */
        fun getContentByRule(element: Element, rule: String, type: Int = 0): String {
            if (rule == "")
                return ""
            var content: String
            // Meta tags hold their value in the content attribute and have no text, so this branch
            // has no text fallback.
            if (rule.contains("meta[")) {
                content = element.select(rule).attr("content")
                LogUtils.log("getContent", content)
            } else {
                content = if (type == 1) {
                    element.select(rule).attr("alt")
                } else if (type == 2) {
                    val data= element.select(rule).html()
                    if (data=="")
                        ""
                    else {
                        QUtils.cutOutStringByRule(data,"<i>")
                    }
                } else {
                    ""
                }
                if (content == "") {
                    content=element.select(rule).text()
                }
                LogUtils.log("getContent", content)
            }
            return content
        }

        /**
         * Every element matching chapter_list_rule becomes one EpisodeBean, and its url is the raw
         * href, which may be relative. An exception, including a null header map, logs and returns
         * the episodes collected so far.
         */
        fun getEpisodeData(url: String, rule: WebsiteRuleBean): MutableList<EpisodeBean> {
            val episodeList: MutableList<EpisodeBean> = ArrayList()
            try {
                val headerRule = rule.header
                val body =
                    setHttpHeader(url, headerRule!!, rule.chapter_list_rule)
                val array=body.select(rule.chapter_list_rule)
                for (i in array){
                    val bean=EpisodeBean()
                    bean.name=getContentByRule(i,rule.chapter_url_rule)
                    bean.url=i.select(rule.chapter_url_rule).attr("href")
                    episodeList.add(bean)
                }
            } catch (e: Exception) {
                LogUtils.log("getEpisodeData","获取影视集数异常")
            }
            return episodeList
        }

        /**
         * Tries sources in order: the content attribute for meta rules, otherwise data-src and
         * then src, and finally a background image in the style attribute. The result is then made
         * absolute.
         */
        fun getImgByRule(element: Element, rule: String, weburl: String): String {
            if (rule == "")
                return ""
            var img: String
            if (rule.contains("meta[")) {
                img = element.select(rule).attr("content")
            } else {
                img = element.select(rule).attr("data-src")
                if (img == "")
                    img = element.select(rule).attr("src")
            }
            if (img == "") {
                val str = element.select(rule).attr("style")
                img = getStyleImg(str, "url(", ".jpg")
            }
            // absolute addresses stay as they are, relative ones get a scheme or the site prefix
            if (img.contains("http") || img.contains("https")) {

            } else {
                // A value starting with "//" gets "http:" in front; any other value, such as
                // "/c/1.jpg", is appended to weburl. A result shorter than two characters makes
                // substring throw, and getOneWebData catches and logs that.
                val first = img.substring(0, 2)
                if (first.contains("//")) {
                    img = "http:$img"
                } else {
                    img = weburl + img
                }
            }
            return img
        }

        /**
         * Returns one BookBean per search result whose link and title were both found, and reports
         * each one to the UI as soon as it is parsed.
         */
        fun getManyWebDataByRule(
            bean: WebsiteRuleBean,
            name: String,
            editHtml: Boolean = true
        ): MutableList<BookBean> {
            val searchList: MutableList<BookBean> = ArrayList()
            var keyword = name
            // Only the gbk charset gets percent-encoded, as GBK; for any other charset the keyword
            // goes into the URL unchanged.
            if (bean.charset == "gbk")
                keyword = URLEncoder.encode(name, bean.charset.uppercase(Locale.ROOT))
            // With a search_parameter of "q=%t" and keyword "abc", the query part becomes "?q=abc"
            // after base url plus search_uri.
            val url = bean.url + bean.search_uri + "?" +
                    bean.search_parameter.replace("%t", keyword)
            LogUtils.log("WebSearchActivity", "搜索：$url")
            try {
                val startTime = Date().getTime()
                LogUtils.log("WebSearchActivity", "第一条数据请求时间：" + Date().getTime())

                val body = setHttpHeader(url, bean.header!!, bean.list_rules)
                val list = body.select(bean.list_rules)
                LogUtils.log("WebSearchActivity", "第一条数据请求返回时间：" + Date().getTime())
                LogUtils.log("WebSearchActivity", "${bean.name}请求返回获取时间：" + (Date().getTime() - startTime))
                list.forEachIndexed { index, element ->
                    val itemTime = Date().getTime()
                    LogUtils.log("WebSearchActivity: ", "搜索状态：" + QUtils.searchBool)
                    // When QUtils.searchBool is false, the remaining entries are passed over
                    // without any request, which stops a running search.
                    if (QUtils.searchBool) {
                        val bookBean = BookBean()
                        val book_url = element.select(bean.title_url_rule).attr("href")
                        if (book_url == "")
                            // Labeled return skips only this entry, like continue in a for loop.
                            return@forEachIndexed
                        var webs_url: String
                        // An href that already contains the site base is used as is; otherwise it
                        // is treated as relative and prefixed with the base.
                        if (book_url.contains(bean.url)) {
                            webs_url = book_url
                        } else {
                            webs_url = bean.url + book_url
                        }
                        // Each result costs one more request for its detail page, after the single
                        // request for the result list.
                        val webs_body = setHttpHeader(webs_url, bean.header!!, bean.title_rule)
                        val book_name = getContentByRule(webs_body, bean.title_rule)
                        if (book_name == "")
                            return@forEachIndexed
                        LogUtils.log("WebSearchActivity", "地址：" + webs_url)
                        bookBean.name = QUtils.removeStringByRule(book_name)
                        bookBean.web_url = bean.url
                        if (bean.content_url_rule != "")
                            // Stores the raw href rather than the prefixed address, and only when
                            // the site has a content_url_rule.
                            bookBean.web_add_url = element.select(bean.title_url_rule).attr("href")
                        bookBean.web_id = bean.id
                        bookBean.book_source = bean.name
                        getOneWebData(bookBean, bean, webs_body, editHtml)
                        LogUtils.log(
                            "WebSearchActivity",
                            "第" + index + "条数据拿到时间：" + Date().getTime()
                        )
                        LogUtils.log(
                            "WebSearchActivity",
                            "${bean.name}第" + index + "条-----------------解析后获取时间：" + (Date().getTime() - itemTime)
                        )
                        LogUtils.log(
                            "WebSearchActivity",
                            "${bean.name}第" + index + "条-----------------请求开始到解析后获取时间：" + (Date().getTime() - startTime)
                        )
                        val bundle = Bundle()
                        bundle.putSerializable("data", bookBean)
                        val msg = Message.obtain()
                        msg.what = 3001
                        msg.data = bundle
                        // A missing "http_search" handler throws here; the outer catch then ends
                        // the loop, and the books found so far are still returned.
                        QUtils.handlers["http_search"]!!.sendMessage(msg)
                        searchList.add(bookBean)
                    }
                }
            } catch (e: Exception) {
            }
            // Any exception in the loop is swallowed by the empty catch, so the list may hold
            // fewer books than the page listed.
            return searchList
        }

        /**
         * Fills the remaining BookBean fields from an already fetched detail document. Only the
         * image lookup is guarded, because getImgByRule and getStyleImg can throw on short or odd
         * values.
         */
        fun getOneWebData(bookBean: BookBean, bean: WebsiteRuleBean, doc: Document, editHtml: Boolean = true) {
            bookBean.author = getContentByRule(doc, bean.author_rule)
            bookBean.classify = getContentByRule(doc, bean.title_type_rule)
            try {
                bookBean.book_img = getImgByRule(doc, bean.pic_rule, bean.url)
            } catch (e: Exception) {
                LogUtils.log("getOneWebData", "获取图片信息异常$e")
            }
            bookBean.describe = getContentByRule(doc, bean.intro_rule)
            bookBean.describe = FontUtils.delHTMLTag(bookBean.describe)
            bookBean.book_state = getContentByRule(doc, bean.state_rule)
            bookBean.new_chapter = getContentByRule(doc, bean.new_chapter_rule)
            // With no match for the newest chapter rule, the text of the last chapter-list entry
            // is used, on the assumption that lists run oldest to newest. getWebDataByRule passes
            // false to skip this.
            if (bookBean.new_chapter == "" && editHtml) {
                val list_chapter = doc.select(bean.chapter_list_rule)
                if (list_chapter.isNotEmpty()) {
                    bookBean.new_chapter = list_chapter[list_chapter.size - 1]
                        .select(bean.chapter_url_rule).text()
                }
            }
            bookBean.newest_time = getContentByRule(doc, bean.update_time_rule)
        }

        /**
         * Returns the shared builder itself, so a header set on it applies to every later
         * setHttpHeader request.
         */
        fun getRequestBuilder(): Request.Builder {
            return requestBuilder
        }

        /**
         * Cuts from just after the first start marker to the end of the last end marker: for
         * "background:url(a/b.jpg)" with "url(" and ".jpg", i is 11 and e is 18, giving
         * substring(15, 22), which is "a/b.jpg".
         */
        fun getStyleImg(style_url: String, start: String, end: String): String {
            if (style_url == "")
                return ""
            val i = style_url.indexOf(start)
            val e = style_url.lastIndexOf(end)
            return style_url.substring(i + start.length, e + end.length)
        }

        /**
         * Fills the given bookBean from the first search result whose cleaned title equals name
         * exactly, then stops. Titles are read with type 1, so the alt attribute comes before
         * text.
         */
        fun getWebDataByRule(bean: WebsiteRuleBean, name: String, bookBean: BookBean) {
            var keyword = name
            if (bean.charset == "gbk")
                keyword = URLEncoder.encode(name, "GBK")
            val url = bean.url + bean.search_uri + "?" +
                    bean.search_parameter.replace("%t", keyword)
            LogUtils.log("web_search", "搜索：$url")
            try {
                var body = setHttpHeader(url, bean.header!!, bean.list_rules)
                val list = body.select(bean.list_rules)
                for (i in list) {
                    var url1 = i.select(bean.title_url_rule).attr("href")
                    if (!url1.contains(bean.url))
                        url1 = bean.url + url1
                    // Set on every pass, so when no title matches, chapter_list_url holds the last
                    // result's address.
                    bookBean.chapter_list_url = url1
                    if (bean.content_url_rule != "")
                        bookBean.web_add_url = i.select(bean.title_url_rule).attr("href")
                    val web_body = setHttpHeader(url1, bean.header!!, bean.title_rule)
                    val book_title =
                        getContentByRule(web_body, bean.title_rule, 1)
                    if (QUtils.removeStringByRule(book_title) == name) {
                        getOneWebData(bookBean, bean, web_body, false)
                        break
                    }
                }
                // With no result list, the search page itself is treated as the book page, which
                // covers sites that answer a search with the book page directly.
                if (list.size == 0) {
                    if (url != "") {
                        bookBean.chapter_list_url = url
                        if (body.toString() == "")
                            // Fetches again with title_rule so the jsoup fallback in setHttpHeader
                            // checks the selector that is read next.
                            body = setHttpHeader(url, bean.header!!, bean.title_rule)
                        val book_title =
                            getContentByRule(body, bean.title_rule, 1)
                        if (QUtils.removeStringByRule(book_title) == name) {
                            getOneWebData(bookBean, bean, body, false)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.log("getWebDataByRule", "获取网络数据异常$e")
            }
        }

        /**
         * Returns the page at url as a jsoup Document, or an empty Document for an empty url or
         * any exception. headers is not added to the OkHttp request; it is only used to detect GBK
         * and by the jsoup fallback.
         */
        fun setHttpHeader(
            url: String,
            headers: Map<String, String>,
            rule: String = ""
        ): Document {
            return try {
                if (url == "")
                    return Document("")
                var isGBk = false
                for (i in headers) {
                    // Any header value containing "gbk" switches decoding of the raw bytes to
                    // CodecThread.decodeGb2312 instead of the body's declared charset.
                    if (i.value.contains("gbk"))
                        isGBk = true
                }
                val request = okHttpClient.newCall(
                    requestBuilder.url(url).build()
                )
                val response = request.execute()
                val bodyStr = if (isGBk) {
                    CodecThread.decodeGb2312(response.body!!.bytes())
                } else {
                    response.body!!.string()
                }
                response.body!!.close()
                var body = Jsoup.parse(bodyStr)
                // fall back to a direct jsoup request when the page came back empty
                if (rule != "" && body.body().html() == "" && body.select(rule).size == 0) {
                    // The jsoup request runs only when a rule was given, the parsed body is empty
                    // and the rule matches nothing; it sends headers when the map is not empty.
                    body = (if (headers.isEmpty()) {
                        Jsoup.connect(url).get()
                    } else {
                        Jsoup.connect(url).headers(headers).get()
                    })
                }
                body
            } catch (e: Exception) {
                LogUtils.log("setHttpHeader", "$url" + "请求异常: $e")
                Document("")
            }
        }
    }

}
