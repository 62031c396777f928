package com.talnodex.yuelai.utils

import android.content.Context

object APKVersionCodeUtils {
    /** The app's versionName, or "" when it has none. */
    fun getVerName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
