/*
 * Wraps android.util.Log behind one switch, isDebug: every method except logError writes nothing
 * while it is false. A null message is logged as the text "null", because each call passes
 * msg.toString().
 */
package com.talnodex.yuelai.utils

import android.util.Log

class LogUtils {
    companion object {
        /**
         * StartActivity sets this from the app's debuggable flag; while false nothing is logged.
         */
        var isDebug = true

        @JvmStatic
        fun log(tag: String, msg: String?) {
            if (isDebug) Log.d(tag, msg.toString())
        }

        @JvmStatic
        fun verbose(tag: String, msg: String?) {
            if (isDebug) Log.v(tag, msg.toString())
        }

        @JvmStatic
        fun debug(tag: String, msg: String?) {
            if (isDebug) Log.d(tag, msg.toString())
        }

        @JvmStatic
        fun info(tag: String, msg: String?) {
            if (isDebug) Log.i(tag, msg.toString())
        }

        @JvmStatic
        fun error(tag: String, msg: String?) {
            if (isDebug) Log.e(tag, msg.toString())
        }

        @JvmStatic
        fun logError(tag: String, msg: String?) {
            // Ignores isDebug, so this error line is written even when debug logging is off.
            Log.e(tag, msg.toString())
        }
    }
}
