/*
 * First step of loading a chapter for reading. On success it stores the returned request URL and
 * token, then requests the chapter at index with type set to comic. toIndex and topY are carried
 * through to the second handler for rendering.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.LogUtils

//获取阅读内容信息
class GetReadContentCallback(val activity: ComicReadActivity, private val map: MutableMap<String, String>, val index: Int, val toIndex: Int, val topY: Int) : ResponseCallBack<AnalysisBean> {
    override fun fail(msg: String?) {
        LogUtils.log("comicReadActivity", "解析异常" + msg)
    }

    override fun success(resultBean: AnalysisBean?) {
        // A null result skips the token update, so any token already in the map is reused.
        if (resultBean != null) {
            QUtils.mModuleSwitch?.request_url = resultBean.url
            map["token"] = resultBean.token
        }
        map["url"] = activity.mChapterData!![index].chapter_url
        map["type"] = "comic"

        //请求当前章节数据
        RClient.getImpl(activity.mActivity, false).getAnalysisData(map, GetReadContentSuccessCallback(this))
    }
}
