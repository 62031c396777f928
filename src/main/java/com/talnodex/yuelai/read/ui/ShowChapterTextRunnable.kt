/*
 * Displays a loaded chapter. When CatchUtils.readModel is off it first switches the read page. It
 * stores the text at the index, then opens the chapter afresh on refresh or loads it in place
 * otherwise. Finally it reveals the page, hides the load animation and caches the text on a new
 * thread.
 */
package com.talnodex.yuelai.read.ui

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.view.DanceProgressView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils

class ShowChapterTextRunnable(
    val activity: BookReadActivity,
    val index: Int,
    val text: String,
    val refresh: Boolean
): Runnable{
    override fun run(){
        if(!CatchUtils.readModel){
            activity.readData.read_type=true
            activity.changeReadPage()
        }
        activity.readData.chapter_index=index
        LogUtils.log("readActivity", text)
        activity.mChapterList[index].text = text
        if(refresh){
            activity.drawView.openChapter(activity.mChapterList,index,true)
        }else{
            activity.drawView.loadChapter(index)
        }

        activity.findViewById<ConstraintLayout>(R.id.read_no_data).visibility=View.GONE
        if(activity.bookWidget.visibility==View.GONE){
            activity.bookWidget.visibility=View.VISIBLE
        }
        // The thread reads this runnable's index and text, so the cache row matches what was just
        // displayed.
        Thread(CacheChapterRunnable(this)).start()
        if(activity.findViewById<DanceProgressView>(R.id.layout_book_load).visibility==View.VISIBLE){
            activity.findViewById<DanceProgressView>(R.id.layout_book_load).visibility=View.GONE
            activity.findViewById<DanceProgressView>(R.id.layout_book_load).stopAnimation()
        }
        activity.showTopRead()
        activity.closeDialog()
    }
}
