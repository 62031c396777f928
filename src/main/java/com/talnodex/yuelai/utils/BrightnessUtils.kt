package com.talnodex.yuelai.utils

import android.app.Activity

object BrightnessUtils {
    /** Sets this window's brightness, value on the 0..255 scale; the system setting is untouched. */
    fun setBrightness(activity: Activity, value: Int) {
        val lp = activity.window.attributes
        lp.screenBrightness = value.coerceIn(0, 255) / 255f
        activity.window.attributes = lp
    }
}
