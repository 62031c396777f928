/*
 * Lets the chapter seek bar jump between chapters. A drag stores the progress as the chapter index
 * and shows that chapter's name and position. Touching the bar shows the change panel. Releasing
 * it posts ChapterSeekStopRunnable after one second and loads the chosen chapter's text with
 * refresh.
 */
package com.talnodex.yuelai.read.ui

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.LogUtils

class ChapterSeekBarListener(val activity:BookReadActivity): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only a drag picks a chapter; the reader moving the bar must not change the position.
        if(!fromUser) return
        try {
            activity.readData.chapter_index=progress
            activity.findViewById<TextView>(R.id.change_name).text=activity.mChapterList[progress].name
            // Progress is zero-based, so with 100 chapters the last one shows as "99 / 100".
            activity.findViewById<TextView>(R.id.chapter_index).text="$progress / ${activity.mChapterList.size}"
        }catch (e:Exception){
            LogUtils.log("onProgressChanged","")
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        activity.findViewById<LinearLayout>(R.id.chapter_change_layout).visibility=View.VISIBLE
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        Handler().postDelayed(ChapterSeekStopRunnable(this), 1000)
        val url=activity.mChapterList[activity.readData.chapter_index].chapter_url
        activity.getReadText(url,activity.readData.chapter_index,true)
    }
}
