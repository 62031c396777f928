/*
 * Gson model holding url, token and a nullable string list, printable through toString.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

class AnalysisBean {
    /**
     * Gson fills url from either the url or the playurl key.
     */
    @SerializedName(value = "url", alternate = ["playurl"])
    var url: String = ""
    var token: String = ""
    var list: List<String>? = null

    override fun toString(): String {
        return "AnalysisBean(url='$url', token='$token', list=$list)"
    }
}
