package com.talnodex.yuelai.read.ui

import android.view.View
import android.widget.LinearLayout

import com.talnodex.yuelai.R

/**
 * Hides the chapter preview panel that dragging the chapter seek bar showed.
 */
class ChapterSeekStopRunnable(private val listener: ChapterSeekBarListener): Runnable {
    override fun run() {
        listener.activity.findViewById<LinearLayout>(R.id.chapter_change_layout).visibility=View.GONE
    }
}
