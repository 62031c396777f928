/*
 * Downloads a comic's images one chapter per start and then restarts itself for the next chapter.
 * Each start runs a thread that finds the cached comic by name and picks the first chapter with
 * c_state 0 that is not the one recorded last. It then uses that chapter's stored image list, or
 * asks the remote parse service for one and stores it. Glide loads every image. On each ready
 * image a worker thread records its scaled size and state and counts it. When the count reaches
 * the threshold, the service starts itself again with the same name. chapterId, bookID, mName and
 * the counter carry over between starts, and the counter is guarded by the service's own monitor.
 */
package com.talnodex.yuelai.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.NotificationUtil
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils
import com.talnodex.yuelai.utils.SqlDataUtils

class ComicDownloadService: Service() {
    /**
     * Set by the first start's thread; getChapterImg and downloadImg use it with !!, so they only
     * work after that assignment.
     */
    var mContext: Context?=null
    private var now_index=0
    /**
     * Reset at each start and raised only inside synchronized blocks on the service.
     */
    var download_img_num=0 //已下载图片数量
    var TAG="ComicDownloadService"
    private var chapterList: List<Chapter> = ArrayList()
    private var bookID=0
    /**
     * The chapter in progress. The next start skips the chapter with this id even if its c_state
     * is still 0, and takes the one after it.
     */
    private var chapterId=0
    private val ID = "channel_001"
    private val NAME = "name"
    /**
     * Kept so the self-restart in downloadImg sends the same comic name.
     */
    var mName=""

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // All the lookup work runs off the main thread. A null intent makes the !! throw inside
        // the try, and that throw is only logged.
        Thread(Runnable {
            try {
                //读取intent传入的数据
                val name=intent!!.getStringExtra("name")
                mName= name!!
                LogUtils.debug(TAG, "$name  漫画下载中.... ")
                // Cleared before the scan, so the count belongs to the chapter this start hands to
                // downloadImg.
                synchronized(this@ComicDownloadService){ download_img_num=0 }
                mContext=this@ComicDownloadService
                val bookBean=SqlDataUtils.selectCacheByName(name,2)
                bookID=bookBean.id.toInt()
                chapterList = SqlDataUtils.selectChapterCacheList(bookBean.id.toInt())
                for(i in 0 until chapterList.size){
                    val chapter=chapterList[i]
                    if (this.chapterId==chapter.id.toInt()){
                       continue
                    }
                    // Only the first matching chapter is handled; the break below limits each
                    // start to one chapter.
                    if (chapter.c_state==0){
                        LogUtils.debug(TAG, "章节图片列表$chapter")
                        NotificationUtil.initNotificationManager(mContext!!, "漫画下载",chapter.name,1)
                        chapterId=chapter.id.toInt()
                        val comic=SqlDataUtils.getComicImg(chapter.id.toInt())
                        //先判断本地是否有缓存图片列表，如果有则直接下载
                        if (comic.image!=null && comic.image!!.size>0){
                            LogUtils.debug(TAG, "图片列表${comic.image}")
                            // Glide's into() has to be called on the main thread, hence the post
                            // to the main looper.
                            Handler(Looper.getMainLooper()).post { downloadImg(comic.image!!) }
                        }else{
                            getChapterImg(chapter.chapter_url)
                        }
                        break
                    }
                }
            }catch (e:Exception){
                LogUtils.debug(TAG, "缓存异常，请重新缓存")
            }
        }).start()
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onDestroy() {
        LogUtils.info("service:", "停止服务")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Chains two requests. The first sends type "comic" and gets a request url and a token; the
     * url is stored in QUtils.mModuleSwitch before the second request. The second sends the same
     * map plus the token and the chapter url, and the list it returns is stored and then
     * downloaded. Either failure is only logged, so no restart follows and the chain stops at that
     * chapter.
     */
    fun getChapterImg(url:String){
        val map= LinkedHashMap<String, Any>()
        map["type"]="comic"
        RClient.getImpl(mContext!!,false).getInitUrl(
            map,object : ResponseCallBack<AnalysisBean> {
                override fun fail(msg: String?) {
                    LogUtils.debug("comicReadActivity","解析异常$msg")
                }

                override fun success(resultBean: AnalysisBean?) {
                    QUtils.mModuleSwitch!!.request_url = resultBean!!.url
                    map["token"]=resultBean.token
                    map["url"]=url
                    RClient.getImpl(mContext!!,false).getAnalysisData(map,object : ResponseCallBack<AnalysisBean> {
                        override fun fail(msg: String?) {
                            LogUtils.debug("comicReadActivity",msg.toString())
                        }

                        override fun success(resultBean: AnalysisBean?) {
                            LogUtils.debug("comicReadActivity",resultBean!!.toString())
                            if (resultBean.list!=null){
                                //获取到图片列表后将数据存到数据库
                                addComicImgCache(resultBean.list!!)
                                downloadImg(resultBean.list!!)
                            }

                        }


                    })
                }



            })
    }

    /**
     * Each URL is stored with its zero-based index as read_page under the current bookID and
     * chapterId. The chapter's state is then set to the image count as text; for example, three
     * URLs become pages 0, 1 and 2, with state "3".
     */
    fun addComicImgCache(list:List<String>){
        for (i in 0 until list.size){
            val comic=ComicBean()
            comic.mid=bookID
            comic.zid=chapterId
            comic.read_page=i
            comic.comicPic=list[i]
            LogUtils.debug("addComicImgCache","准备插入漫画图片缓存"+comic)
            SqlDataUtils.addComicImg(comic)
        }
        SqlDataUtils.updateComicChapterState(this.chapterId,list.size.toString())
    }

    /**
     * One Glide request is started per URL at once, so images complete in any order and each one
     * gets its own worker thread.
     */
    fun downloadImg(listUrl:List<String>){

        for (i in 0 until listUrl.size){
            val url=listUrl[i]
            Glide.with(mContext!!)
                .asBitmap()//强制Glide返回一个Bitmap对象
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        Thread {
                            // 获取新的图片宽高
                            val scale =
                                (ScreenUtils.getDmWidth().toDouble() / resource.width)

                            val dw = (resource.width * scale).toInt()
                            val dh = (resource.height * scale).toInt()
                            println("${dw}漫画下载图片大小$dh")
                            LogUtils.debug(TAG, "漫画下载保存的图片宽高"+dw+"   ----   "+dh+" ")
                            // The size and the downloaded state are both recorded against the
                            // image's url.
                            SqlDataUtils.setImgData(url,dw,dh)
                            SqlDataUtils.setComicImgState(url)
                            // Each image's thread takes its own count, so exactly one of them
                            // sees listUrl.size-1 even when they finish together.
                            val done=synchronized(this@ComicDownloadService){ ++download_img_num }
                            LogUtils.debug(TAG, "当前下载位置："+done+"  -------   "+(listUrl.size-1))
                            // Loads that fail never reach this callback, so they are not counted.
                            // With 10 images, the next start fires once 9 completed images have
                            // been counted; a chapter of one image, once that image is.
                            if (done==listUrl.size-1 || listUrl.size==1){
                                //如果已下载完章节图片则开始下一章下载服务
                                Thread.sleep(5000)
                                val intent=Intent(mContext, ComicDownloadService::class.java)
                                intent.putExtra("name",mName)
                                startService(intent)
                            }
                        }.start()
                    }
                })
        }
    }
}
