/*
 * Shows msg as a short toast and is called through the companion, with no instance needed.
 */
package com.talnodex.yuelai.utils

import android.content.Context
import android.widget.Toast

class ToastUtils {
    companion object {
        fun showMessage(context: Context, msg: String?) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
