package com.talnodex.yuelai.utils

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object JsonLog {
    private const val TAG = "JsonLog"

    /**
     * Indents a JSON object or array and logs it at debug level. Returns the indented text, or
     * null when the text is not JSON (nothing is logged then).
     */
    fun d(json: String): String? {
        val text = json.trim()
        val formatted = try {
            if (text.startsWith("{")) JSONObject(text).toString(2)
            else if (text.startsWith("[")) JSONArray(text).toString(2)
            else return null
        } catch (e: Exception) {
            return null
        }
        if (LogUtils.isDebug) Log.d(TAG, formatted)
        return formatted
    }

    /** Logs the text at error level so it stands out; null is skipped. */
    fun e(msg: String?) {
        if (msg != null && LogUtils.isDebug) Log.e(TAG, msg)
    }
}
