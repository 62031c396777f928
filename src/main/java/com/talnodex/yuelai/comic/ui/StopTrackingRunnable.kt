package com.talnodex.yuelai.comic.ui

import android.view.View
import android.widget.LinearLayout
import com.talnodex.yuelai.R

/**
 * Runs a moment after the seek bar is released and hides the chapter name shown while dragging.
 */
class StopTrackingRunnable(private val listener: InitDataSeekBarListener) : Runnable {
    override fun run() {
        listener.activity.findViewById<LinearLayout>(R.id.chapter_change_layout).visibility = View.GONE
    }
}
