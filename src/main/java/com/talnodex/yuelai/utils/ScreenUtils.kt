package com.talnodex.yuelai.utils

import android.content.Context

object ScreenUtils {
    private var screenWidth = 0
    private var statusHeight = 0

    /**
     * Reads the screen width and the status bar height once; MyApplication calls it first.
     */
    fun init(context: Context) {
        screenWidth = context.resources.displayMetrics.widthPixels
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        statusHeight = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Screen width in pixels. */
    fun getDmWidth(): Int {
        return screenWidth
    }

    /** Status bar height in pixels. */
    fun getStateHeight(): Int {
        return statusHeight
    }

    /** Screen height in pixels, read from the given context. */
    fun getHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }
}
