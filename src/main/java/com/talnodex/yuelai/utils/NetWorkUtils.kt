package com.talnodex.yuelai.utils

import android.content.Context
import android.net.ConnectivityManager

object NetWorkUtils {
    /** True when the device has a connected network. */
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
