/*
 * Stores one chapter's preloaded images as a ComicBean in the activity's comic list, at that
 * chapter's index, with the previous and next chapter numbers. It then hands the image list to the
 * activity's image cache.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.LogUtils

/**
 * 章节内容预加载回调
 */
class BeganComicDataSuccessCallback(private val callback: BeganComicDataCallback) : ResponseCallBack<AnalysisBean> {
    /**
     * Failure is only logged, so the comic list slot at this index keeps whatever it held.
     */
    override fun fail(msg: String?) {
        LogUtils.log("comicReadActivity", msg.toString())
    }

    override fun success(resultBean: AnalysisBean?) {
        LogUtils.log("comicReadActivity", resultBean!!.toString())

        val comicBean = ComicBean()
        comicBean.image = resultBean.list
        comicBean.zid =  callback.index
        // Previous chapter number, never below 0: index 3 gives 2, and index 1 or 0 gives 0.
        comicBean.szid = if (callback.index - 1 <= 0) {
            0
        } else {
            callback.index - 1
        }
        // Next chapter number: with 10 chapters, index 3 gives 4; only an index past the last
        // slot, such as 10, is clamped to size - 1, giving 9.
        comicBean.xzid = if (callback.index <= (callback.activity.mChapterData!!.size - 1)) {
            callback.index + 1
        } else {
            callback.activity.mChapterData!!.size - 1
        }
        callback.activity.mComicListData!![callback.index] = comicBean

        LogUtils.log("comicread", "预加载----index" + comicBean.zid + "----" + comicBean.szid + "----" + comicBean.xzid + "----" + resultBean.list!!.toString())
        callback.activity.addComicImgCache(resultBean.list!!, callback.activity.mChapterData!![callback.index])
    }

}
