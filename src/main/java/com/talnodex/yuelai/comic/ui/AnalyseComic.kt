package com.talnodex.yuelai.comic.ui

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ChapterCacheBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.ResultBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ServiceApi
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.WebDataUtils
import java.util.concurrent.FutureTask
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * Reads a comic for the reader: the chapter list from the comic site by the site's rule, and a
 * chapter's page images from the backend's parse service (the address and token come from
 * init/jiexi). Callbacks are delivered on the main thread.
 */
object AnalyseComic {

    interface ComicCatch {
        fun onLoad(data: ComicBean?, msg: String?)
    }

    interface ComicChapterCatch {
        fun onLoad(data: MutableList<Chapter>?, msg: String?)
    }

    private val main = Handler(Looper.getMainLooper())
    private val gson = Gson()

    // The last parse token, for the prefetch call that is handed only the address.
    @Volatile
    private var token = ""

    /**
     * Runs on a worker thread. Without a list address (a new source) the comic is first searched
     * by name on its site. The list is cached (cache_book type 2, cache_chapter), so every chapter
     * gets its row id, and comic.id becomes the cache_book id.
     */
    fun getComicDataIndex(comic: ComicBean, cb: ComicChapterCatch) {
        var list: MutableList<Chapter>? = null
        var msg: String? = null
        try {
            val rule = CatchUtils.getOneRule(comic.web_id, "comic")
            if (comic.chapter_url == "") {
                val book = BookBean()
                WebDataUtils.getWebDataByRule(rule, comic.name, book)
                comic.chapter_url = book.chapter_list_url
            }
            val elements = WebDataUtils.setHttpHeader(comic.chapter_url, rule.header!!, rule.chapter_list_rule)
                .select(rule.chapter_list_rule)
            val chapters = ArrayList<Chapter>()
            for (i in rule.chapter_list_xid until elements.size) {
                val chapter = Chapter()
                chapter.name = elements[i].select(rule.chapter_url_rule).text()
                val url = WebDataUtils.getComicImg(elements[i], rule.chapter_url_rule)
                chapter.chapter_url = if (url.startsWith("http")) url else rule.url + url
                chapter.chapter_index = chapters.size
                chapters.add(chapter)
            }
            if (chapters.isEmpty()) {
                msg = "未获取到章节目录，请刷新重试"
            } else {
                cacheChapters(comic, rule.name, chapters)
                list = chapters
            }
        } catch (e: Exception) {
            LogUtils.log("AnalyseComic", "目录获取异常$e")
            msg = "目录获取异常，请刷新重试"
        }
        main.post { cb.onLoad(list, msg) }
    }

    private fun cacheChapters(comic: ComicBean, webName: String, chapters: List<Chapter>) {
        val old = SqlDataUtils.selectCacheByName(comic.name, 2)
        // A cache of another site is dropped with its chapters and images.
        if (old.id > 0 && old.web_id != comic.web_id) {
            SqlDataUtils.deleteCacheBook(old.id.toInt())
        }
        val book = BookBean()
        book.book_read_type = 2
        book.web_url = webName
        book.web_id = comic.web_id
        book.name = comic.name
        book.book_img = comic.comicPic
        var id = SqlDataUtils.addCacheBook(book)
        if (id == 0) {
            id = SqlDataUtils.selectCacheByName(comic.name, 2).id.toInt()
        }
        comic.id = id.toLong()
        for (i in chapters.indices) {
            val bean = ChapterCacheBean()
            bean.b_id = id
            bean.url = chapters[i].chapter_url
            bean.c_name = chapters[i].name
            bean.c_index = i
            SqlDataUtils.addCacheList(bean)
        }
        for (cached in SqlDataUtils.selectChapterCacheList(id)) {
            if (cached.chapter_index < chapters.size) {
                chapters[cached.chapter_index].id = cached.id
                chapters[cached.chapter_index].c_state = cached.c_state
            }
        }
    }

    /**
     * The page images of one chapter from the parse service at url; null when it fails. Called
     * on the main thread, so the request runs on a worker while this waits.
     */
    fun getComicData(chapter: Chapter, url: String): ComicBean? {
        val task = FutureTask {
            if (token == "") {
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["type"] = "comic"
                token = RClient.getService(ServiceApi::class.java)!!.getInitUrl(RequestBean(map).map)
                    .blockingFirst().data?.token ?: ""
            }
            analyse(chapter, url)
        }
        Thread(task).start()
        return try {
            task.get().first
        } catch (e: Exception) {
            LogUtils.log("AnalyseComic", "解析异常$e")
            null
        }
    }

    /**
     * Runs on a worker thread: the page images of one chapter from the parse service named by
     * rule (url, token). They are cached under comic.id and the chapter's id, which data.id
     * carries back.
     */
    fun getComicData(chapter: Chapter, cb: ComicCatch, comic: ComicBean, rule: AnalysisBean) {
        token = rule.token
        val result = try {
            analyse(chapter, rule.url)
        } catch (e: Exception) {
            LogUtils.log("AnalyseComic", "解析异常$e")
            Pair(null, "解析异常，请刷新重试")
        }
        val data = result.first
        if (data != null) {
            for (i in data.image!!.indices) {
                val img = ComicBean()
                img.mid = comic.id.toInt()
                img.zid = chapter.id.toInt()
                img.read_page = i
                img.comicPic = data.image!![i]
                SqlDataUtils.addComicImg(img)
            }
        }
        main.post { cb.onLoad(data, result.second) }
    }

    private fun analyse(chapter: Chapter, url: String): Pair<ComicBean?, String?> {
        val address = (url.trimEnd('/') + "/").toHttpUrl().newBuilder()
            .addQueryParameter("type", "comic")
            .addQueryParameter("token", token)
            .addQueryParameter("url", chapter.chapter_url)
            .build()
        val response = WebDataUtils.okHttpClient.newCall(Request.Builder().url(address).build()).execute()
        val body = response.body!!.string()
        response.close()
        val result: ResultBean<AnalysisBean> =
            gson.fromJson(body, object : TypeToken<ResultBean<AnalysisBean>>() {}.type)
        val list = result.data?.list
        if (result.code != 1 || list == null || list.isEmpty()) {
            return Pair(null, if (result.msg.isNullOrEmpty()) "未获取到漫画图片" else result.msg)
        }
        val data = ComicBean()
        data.id = chapter.id
        data.name = chapter.name
        data.chapter_url = chapter.chapter_url
        data.image = list
        return Pair(data, null)
    }
}
