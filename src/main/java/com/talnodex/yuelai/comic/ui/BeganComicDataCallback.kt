/*
 * First step of a two-request chain that preloads one chapter. On success it stores the returned
 * request URL and token, puts the URL of the chapter at index into the shared map, and sends a
 * second request. The second request's handler reads activity and index from this object.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.QUtils

class BeganComicDataCallback(val activity: ComicReadActivity, private val map: MutableMap<String, String>, val index: Int) : ResponseCallBack<AnalysisBean> {
    override fun fail(msg: String?) {
        println("获取异常： $msg")
    }

    //初始阅读原内容接口回调
    override fun success(resultBean: AnalysisBean?) {
        QUtils.mModuleSwitch!!.request_url = resultBean!!.url
        map["token"] = resultBean.token
        map["url"] = activity.mChapterData!![index].chapter_url
        //请求章节数据
        RClient.getImpl(activity.mActivity, false).getAnalysisData(map, BeganComicDataSuccessCallback(this))
    }
}
