/*
 * Bitmap cache keyed by url whose size budget counts bytes, since each entry weighs its bitmap's
 * byteCount.
 */
package com.talnodex.yuelai.ui.view

import android.graphics.Bitmap
import android.util.LruCache

class HeaderLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    override fun sizeOf(key: String?, value: Bitmap?): Int {
        return if (value != null) {
            value.byteCount
        } else {
            super.sizeOf(key, value)
        }
    }
}
