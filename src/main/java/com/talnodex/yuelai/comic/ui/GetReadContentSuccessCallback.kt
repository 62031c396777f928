/*
 * Renders a fetched chapter and settles the reader's loading state. On success it shows the source
 * URL, moves now_chapterId to the requested index, passes the images to the activity for display
 * and caching, and ends both pull states of the list. The first non-empty result sets
 * read_loading; an empty first result offers to switch source or close.
 */
package com.talnodex.yuelai.comic.ui

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.screcyclerview.SCRecyclerView
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.ToastUtils

/**
 * 有阅读内容后的回调
 */
class GetReadContentSuccessCallback(private val callback: GetReadContentCallback) : ResponseCallBack<AnalysisBean> {

    /**
     * On failure the list's refresh and load-more states are still ended, so the list can be
     * pulled again, and the message is shown.
     */
    override fun fail(msg: String?) {
        LogUtils.log("comicReadActivity", msg.toString())
        callback.activity.findViewById<SCRecyclerView>(R.id.comic_recyclerview).refreshComplete()
        callback.activity.findViewById<SCRecyclerView>(R.id.comic_recyclerview).loadMoreComplete()
        ToastUtils.showMessage(callback.activity.mActivity, msg)
    }

    override fun success(resultBean: AnalysisBean?) {
        LogUtils.log("comicReadActivity", resultBean!!.toString())

        // The URL shown is that of now_chapterId as it stands before the next line moves it to
        // index.
        callback.activity.findViewById<TextView>(R.id.comic_read_url).text = callback.activity.mChapterData!![callback.activity.now_chapterId].chapter_url.toString() //显示源网址
        callback.activity.now_chapterId = callback.index

        val comicBean = ComicBean()
        comicBean.image = resultBean.list

        LogUtils.log("comicread", "获取阅读内容信息RClient----now_chapterId--${callback.activity.now_chapterId}")
        //渲染数据
        callback.activity.setComicShowData(comicBean, callback.toIndex, callback.topY)
        callback.activity.addComicImgCache(resultBean.list!!, callback.activity.mChapterData!![callback.index])

        //恢复加载中标志
        callback.activity.findViewById<SCRecyclerView>(R.id.comic_recyclerview).refreshComplete()
        callback.activity.findViewById<SCRecyclerView>(R.id.comic_recyclerview).loadMoreComplete()
        // This branch runs only until read_loading is set, so later chapters skip it.
        if (!callback.activity.mConfig.read_loading) {
            if (comicBean.image!!.isNotEmpty()) {
                callback.activity.mConfig.read_loading = true
                if (comicBean.image!!.size <= 4) {
                    //内容较少，直接去获取下一个章节
                    callback.activity.setChapterCacheData(2)
                }
            } else {
                callback.activity.findViewById<RelativeLayout>(R.id.no_message).visibility = View.VISIBLE
                //弹出本地提示-----------
                GetDialog.commonConfirmPop(callback.activity.mActivity, "获取数据异常", "获取数据失败，请更换其它站源!", object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        // Position 1 switches the source; any other position closes the activity.
                        if (position == 1) {
                            callback.activity.changeSource() //切换源
                        } else callback.activity.finish()
                    }
                })
            }
        }

    }
}
