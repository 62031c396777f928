/*
 * Generic wrapper with total, page and pagejs counts and two nullable lists of T.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

class BaseBean<T> {
    var total: Int = 0
    var page: Int = 0
    @SerializedName("pagejs")
    var pageJs: Int = 0
    var list: List<T>? = null
    var source: List<T>? = null
}
