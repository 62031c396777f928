/*
 * Keeps the local shelf and reading history for novels, comics and videos (book_read_type 1, 2 and
 * 3) in step with the server in both directions. On each start command it loads the local shelf
 * and history into two field lists through SqlDataUtils. Two upload jobs then send each entry
 * through RClient, tagged "cases" or "read", and one download job fetches the server's shelf and
 * history and writes each entry back through SqlDataUtils. The lists are shared between
 * onStartCommand and the upload threads, and mContext must be set in onCreate before any RClient
 * call.
 */
package com.talnodex.yuelai.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.SqlDataUtils

class UploadingCacheService : Service() {
    /**
     * Set in onCreate and passed to every RClient.getImpl call; as lateinit it throws if any
     * request method runs before onCreate.
     */
    private lateinit var mContext: Context
    private var TAG: String = "UploadingCacheService"
    private var mShelfDataList = mutableListOf<BookBean>()// <- 用于存放书架数据
    private var mHistoryDataList = mutableListOf<BookBean>()// <-  浏览历史
    // 开启子线程用于同步 书架数据
    var mShelfThread: Thread = object : Thread() {
        // The loop reads the mShelfDataList field when it begins, so it walks whatever list
        // onStartCommand last assigned. An entry whose book_read_type is not 1, 2 or 3 matches no
        // branch and is skipped.
        override fun run() {
            for (bean in mShelfDataList) {
                when {
                    bean.book_read_type == 1 -> {// 如果是小说
                        // Shelf entries are tagged "cases"; the history job below uses "read" with
                        // the same three branches.
                        updateBookService(bean, "cases")
                    }
                    bean.book_read_type == 2 -> {
                        updateComicService(bean, "cases")
                    }
                    bean.book_read_type == 3 -> {
                        updateVideoService(bean, "cases")
                    }
                }
            }
        }
    }

    //  <-  上传 所有历史记录

    var mHistoryThread: Thread = object : Thread() {
        // Same dispatch as the shelf job, over mHistoryDataList and tagged "read".
        override fun run() {
            for (bean in mHistoryDataList) {
                when {
                    bean.book_read_type == 1 -> {// 如果是小说
                        updateBookService(bean, "read")
                    }
                    bean.book_read_type == 2 -> {
                        updateComicService(bean, "read")
                    }
                    bean.book_read_type == 3 -> {
                        updateVideoService(bean, "read")
                    }
                }
            }
        }
    }

    var downloadDataThread: Thread = object : Thread() {// 下载到本地
        // Runs the six fetches in turn on one thread; each only hands a callback to RClient, and
        // the local writes happen inside those callbacks. The upload lists are filled before this
        // thread starts, so rows written here are not uploaded during the same start.
        override fun run() {
            getBookShelfData()// 获取小说 书架下载到本地
            getComicShelfData()
            getVideoShelfData()
            getBookHistoryData()// 小说浏览历史
            getComicHistoryData()
            getVideoHistoryData()
        }
    }


    /**
     * Returns no binder, so work starts only through onStartCommand.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }

    /**
     * Builds the request body from one local entry and posts it with getBookAdd. The value of
     * chapter_list_url goes out under the key chapter_url, the reverse of the copy the download
     * callbacks make, so a fetched record keeps its chapter link when it is sent back. Success and
     * failure are only logged, and the local row is left unchanged either way.
     */
    private fun updateBookService(bean: BookBean, type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type// cases/read
        map["web_id"] = bean.web_id
        map["book_name"] = bean.name
        map["book_pic"] = bean.book_img
        map["chapter_url"] = bean.chapter_list_url
        map["chapter_name"] = bean.new_chapter
        map["chapter_xid"] = bean.chapter_index// 章节序号
        map["chapter_page"] = bean.page_index// 阅读位置序号
        RClient.getImpl(mContext, false).getBookAdd(map, object :
            ResponseCallBack<BookBean> {
            override fun success(resultBean: BookBean?) {
                LogUtils.log(TAG,"小说${type}同步记录成功...")
            }

            override fun fail(msg: String?) {
                LogUtils.log("updateBookService", "保存异常：" + msg)
            }
        })
    }

    /**
     * Same fields as the novel upload, but the name and picture go under comic_name and comic_pic,
     * and the request is posted with getComicAdd.
     */
    private fun updateComicService(bean: BookBean, type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        map["web_id"] = bean.web_id
        map["comic_name"] = bean.name
        map["comic_pic"] = bean.book_img
        map["chapter_url"] = bean.chapter_list_url
        map["chapter_name"] = bean.new_chapter
        map["chapter_xid"] = bean.chapter_index// 章节序号
        map["chapter_page"] = bean.page_index// 阅读位置序号
        RClient.getImpl(mContext, false).getComicAdd(map, object :
            ResponseCallBack<ComicBean> {
            override fun success(resultBean: ComicBean?) {
                LogUtils.log(TAG,"同步漫画${type}记录成功...")
            }

            override fun fail(msg: String?) {
                LogUtils.log("updateComicService", "保存异常：" + msg)
            }
        })
    }

    /**
     * Builds the same map as updateComicService, comic_name and comic_pic keys included, and posts
     * it with getVideoAdd.
     */
    private fun updateVideoService(bean: BookBean, type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type// cases/read
        map["web_id"] = bean.web_id
        map["comic_name"] = bean.name
        map["comic_pic"] = bean.book_img
        map["chapter_url"] = bean.chapter_list_url
        map["chapter_name"] = bean.new_chapter
        map["chapter_xid"] = bean.chapter_index// 章节序号
        map["chapter_page"] = bean.page_index// 阅读位置序号
        RClient.getImpl(mContext, false).getVideoAdd(map, object :
            ResponseCallBack<VideoBean> {
            override fun success(resultBean: VideoBean?) {
                LogUtils.log(TAG,"同步影视${type}记录成功...")
            }

            override fun fail(msg: String?) {
                LogUtils.log("updateComicService", "保存异常：" + msg)
            }
        })
    }



    /**
     * Requests page 0 with size 50 and adds each returned entry to the local history with
     * addReadHistory, logging each result. A null body or null list throws at the !! before
     * anything is written, and a failed request is ignored.
     */
    fun getBookHistoryData() {// 小说阅读历史获取
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        mMap["page"] = 0
        mMap["size"] = 50

        RClient.getImpl(mContext, false).getBookRead(mMap, object :
            ResponseCallBack<BaseBean<BookBean>> {
            override fun success(resultBean: BaseBean<BookBean>?) {
                LogUtils.log(TAG, "后端小说阅读历史：" + resultBean!!.list!!.toString())
                for (i in resultBean.list!!.indices) {
                    // Stamped 1, the novel code that the upload jobs dispatch on.
                    resultBean.list!![i].book_read_type = 1
                    // Copies chapter_url into chapter_list_url, the field the upload methods read,
                    // so the link survives the round trip.
                    resultBean.list!![i].chapter_list_url = resultBean.list!![i].chapter_url

                    LogUtils.log("getBookHistoryData","添加结果："+SqlDataUtils.addReadHistory(resultBean.list!![i]))
                }
            }

            override fun fail(msg: String?) {
            }
        })
    }

    /**
     * Works like the history fetch, but with size 30, stores each entry through addShelf, and logs
     * the failure message.
     */
    fun getBookShelfData() {// 小说书架获取
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        mMap["page"] = 0
        mMap["size"] = 30

        RClient.getImpl(mContext, false).getBookCases(mMap, object :
            ResponseCallBack<BaseBean<BookBean>> {
            override fun success(resultBean: BaseBean<BookBean>?) {
                LogUtils.log(TAG, "后端小说书架内容：" + resultBean!!.list!!.toString())
                for (i in resultBean.list!!.indices) {
                    resultBean.list!![i].book_read_type = 1
                    resultBean.list!![i].chapter_list_url = resultBean.list!![i].chapter_url
                    LogUtils.log("getBookServiceData","添加结果："+SqlDataUtils.addShelf(resultBean.list!![i]))

                }
            }

            override fun fail(msg: String?) {
                LogUtils.log("getBookServiceData","小说本地添加结果："+msg)

            }
        })
    }

    /**
     * Comic history: same steps as the novel history fetch, with every entry stamped 2.
     */
    fun getComicHistoryData() {// 漫画阅读历史获取
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        mMap["page"] = 0
        mMap["size"] = 50

        RClient.getImpl(mContext, false).getComicRead(mMap, object :
            ResponseCallBack<BaseBean<BookBean>> {
            override fun success(resultBean: BaseBean<BookBean>?) {
                LogUtils.log(TAG, "后端漫画阅读内容：" + resultBean!!.list!!.toString())
                for (i in resultBean.list!!.indices) {
                    resultBean.list!![i].book_read_type = 2
                    resultBean.list!![i].chapter_list_url = resultBean.list!![i].chapter_url

                    LogUtils.log("getComicHistoryData", "添加结果："+SqlDataUtils.addReadHistory(resultBean.list!![i]))
                }
            }

            override fun fail(msg: String?) {
            }
        })
    }

    fun getComicShelfData() {// 漫画书架获取
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        // Only size is sent; unlike the novel requests, this one sets no page key.
        mMap["size"] = 30

        RClient.getImpl(mContext, false).getComicCases(mMap, object :
            ResponseCallBack<BaseBean<BookBean>> {
            override fun success(resultBean: BaseBean<BookBean>?) {
                LogUtils.log(TAG, "后端漫画书架内容：" + resultBean!!.list!!)
                for (i in resultBean.list!!.indices) {
                    resultBean.list!![i].book_read_type = 2
                    resultBean.list!![i].chapter_list_url = resultBean.list!![i].chapter_url
                    LogUtils.log("getComicServiceData", "添加结果："+SqlDataUtils.addShelf(resultBean.list!![i]))
                }
            }

            override fun fail(msg: String?) {
            }
        })
    }

    /**
     * Video entries arrive as VideoBean and are converted with toBookBean, then stamped 3 and
     * stored. No chapter_url copy is made here.
     */
    fun getVideoHistoryData() {
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        mMap["page"] = 0
        mMap["size"] = 50

        RClient.getImpl(mContext, false).getVideoRead(mMap, object :
            ResponseCallBack<BaseBean<VideoBean>> {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                LogUtils.log(TAG, "后端漫画阅读内容：" + resultBean!!.list!!.toString())
                for (videoBean in resultBean.list!!) {
                    val bookBean = videoBean.toBookBean()
                    bookBean.book_read_type = 3
                    LogUtils.log("getVideoHistoryData", "添加结果："+SqlDataUtils.addReadHistory(bookBean))

                }
            }

            override fun fail(msg: String?) {

            }
        })
    }

    /**
     * Shelf counterpart of getVideoHistoryData: size 30, no page key, stored with addShelf.
     */
    fun getVideoShelfData() {
        val mMap = LinkedHashMap<String, Any>()// 请求参数
        mMap["size"] = 30

        RClient.getImpl(mContext, false).getVideoCases(mMap, object :
            ResponseCallBack<BaseBean<VideoBean>> {
            override fun success(resultBean: BaseBean<VideoBean>?) {
                for (videoBean in resultBean!!.list!!) {
                    val bookBean = videoBean.toBookBean()
                    bookBean.book_read_type = 3
                    LogUtils.log("getVideoShelfData", "添加结果："+SqlDataUtils.addShelf(bookBean))

                }
            }

            override fun fail(msg: String?) {
            }
        })
    }


    /**
     * Only calls super; nothing here stops threads that have already started.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Each start reads the lists afresh and runs the three jobs on new threads, since a Thread
     * object can be started only once; a second start on the same instance syncs again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            LogUtils.log(TAG, "启动同步服务")
            // New lists are assigned rather than cleared, so a thread from an earlier start that
            // is still looping over the old list is not disturbed.
            mShelfDataList = mutableListOf()
            mHistoryDataList = mutableListOf()
            // 查出所有小说/漫画/影视书架数据
            mShelfDataList.addAll(SqlDataUtils.selectShelf("1")!!) // 小说
            mShelfDataList.addAll(SqlDataUtils.selectShelf("2")!!) // 漫画
            mShelfDataList.addAll(SqlDataUtils.selectShelf("3")!!) // 影视
            LogUtils.log(TAG, "书架数据：" + mShelfDataList.size)
            mHistoryDataList.addAll(SqlDataUtils.selectReadHistory("1")) // 小说
            mHistoryDataList.addAll(SqlDataUtils.selectReadHistory("2")) // 漫画
            mHistoryDataList.addAll(SqlDataUtils.selectReadHistory("3")) // 影视
            LogUtils.log(TAG, "浏览历史数据：" + mHistoryDataList.size)
            // An empty list starts no upload thread; the download thread starts whenever loading
            // succeeds.
            if (mShelfDataList.size > 0) {
                Thread(mShelfThread).start()
            }
            if (mHistoryDataList.size > 0) {
                Thread(mHistoryThread).start()
            }
            Thread(downloadDataThread).start()// 下载数据 到本地历史/书架
        } catch (e: Exception) {
            // Any exception from loading or starting threads is only logged, and the method still
            // returns normally.
            LogUtils.log(TAG,"同步数据异常"+e)
        }
        // The base implementation decides the restart mode.
        return super.onStartCommand(intent, flags, startId)
    }

}
