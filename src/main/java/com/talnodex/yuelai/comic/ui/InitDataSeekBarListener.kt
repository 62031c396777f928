/*
 * Ties the chapter seek bar to the reader. Moving it updates the current chapter index, title and
 * counter; touching it shows the chapter panel. Releasing it shows a loading dialog and asks the
 * activity for chapter data.
 */
package com.talnodex.yuelai.comic.ui

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.LogUtils

class InitDataSeekBarListener(val activity: ComicReadActivity) : SeekBar.OnSeekBarChangeListener {

    /**
     * This runs for programmatic changes too, since fromUser is not checked. Progress 4 of 30
     * chapters shows "5/30", and an index error is logged and ignored.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        try {

            LogUtils.log("comic_seekBar", progress.toString())
            activity.now_chapterId = progress
            activity.mComicData.read_xid = progress
            //更新显示数据
            activity.findViewById<TextView>(R.id.change_name).text = activity.mChapterData!![progress].name //显示当前位置的标题
            activity.findViewById<TextView>(R.id.chapter_index).text = "${(progress + 1)}/${activity.mChapterData!!.size}"
        } catch (e: Exception) {
            LogUtils.log("onProgressChanged", "数据设置异常$e")
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        activity.findViewById<LinearLayout>(R.id.chapter_change_layout).visibility = View.VISIBLE
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // StopTrackingRunnable is posted one second later on the current thread's looper.
        Handler().postDelayed(StopTrackingRunnable(this), 1000)

        // 显示加载
        activity.showLoadDialog()
        activity.setChapterCacheData(3)
    }

}
