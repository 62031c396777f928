package com.talnodex.yuelai.utils

import android.app.Activity
import android.content.Context
import android.view.WindowManager

class ScreenSizeUtils private constructor(context: Context) {
    /** Screen width in pixels. */
    val screenWidth: Int = context.resources.displayMetrics.widthPixels

    companion object {
        private var instance: ScreenSizeUtils? = null

        fun getInstance(context: Context): ScreenSizeUtils {
            if (instance == null) {
                instance = ScreenSizeUtils(context.applicationContext)
            }
            return instance!!
        }

        /**
         * The window is resized for the soft keyboard, so an input field stays visible above it.
         */
        fun adapt(activity: Activity) {
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }
}
