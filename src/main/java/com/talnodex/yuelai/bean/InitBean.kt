/*
 * Serializable settings object filled from JSON by Gson, whose @SerializedName annotations map
 * snake_case keys onto the Kotlin fields. The nested update, open, adsList and baidu objects stay
 * null when their keys are absent.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InitBean : Serializable {

    @SerializedName("ads_time")
    var adsTime = 0

    @SerializedName("contact_email")
    var contactEmail = ""

    @SerializedName("contact_qun")
    var contact_qun: qqBean? = null

    /**
     * Either share_text or share_txt fills this field; if both appear, Gson keeps the one it reads
     * last.
     */
    @SerializedName(value = "share_text", alternate = ["share_txt"])
    var shareText = ""

    @SerializedName("stats_appkey")
    var statsAppKey = ""

    @SerializedName("share_url")
    var shareUrl = ""

    @SerializedName("ads_appid")
    var adsAppid = ""

    @SerializedName("ads_zjssp_appid")
    var zjssp_id = ""

    @SerializedName("update")
    var updateBean: UpdateBean? = null
    var open: ModuleSwitchBean? = null
    var adsList: AllAdvBean? = null
    var baidu: Baidu? = null

    class qqBean {
        var id: String = ""
        var key: String = ""
    }

    class Baidu {
        var appid: String = ""
        var appkey: String = ""
        var secretkey: String = ""
    }
}
