package com.talnodex.yuelai.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * The content is laid out under a transparent status bar (BaseActivity sizes its getStateView() to the
 * bar's height). The setters differ only in whether the bar's icons and text are dark.
 */
object StatusBarUtils {

    /** dark true gives dark icons for light screens, false light icons. */
    fun setStatusBarMode(dark: Boolean, activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (dark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /** mode 1 gives dark icons, any other value light icons. */
    fun setStatusBarMode(activity: Activity, mode: Int) {
        setStatusBarMode(mode == 1, activity)
    }

    fun initStatusBar(activity: Activity) {
        setStatusBarMode(false, activity)
    }

    fun setDarkText(activity: Activity) {
        setStatusBarMode(true, activity)
    }

    /** Light icons on a black bar of the given alpha (0..255); 0 is fully transparent. */
    fun setTranslucent(activity: Activity, alpha: Int) {
        setStatusBarMode(false, activity)
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    fun setStatusBar(activity: Activity) {
        setStatusBarMode(true, activity)
    }

    fun setStatusBar(activity: Activity, mode: Int) {
        setStatusBarMode(activity, mode)
    }

    fun setStatusBarStyle(activity: Activity, mode: Int) {
        setStatusBarMode(activity, mode)
    }

    fun setStatusBarTheme(dark: Boolean, activity: Activity) {
        setStatusBarMode(dark, activity)
    }

    fun setMode(activity: Activity, mode: Int) {
        setStatusBarMode(activity, mode)
    }
}
