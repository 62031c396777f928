/*
 * Wraps a single key string that Gson reads from the ckey JSON field.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EmailKeyDataBean : Serializable {
    @SerializedName("ckey")
    var cKey: String = ""
}
