/*
 * Serializable update info read through Gson, with isupdate and downurl mapped by annotation.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpdateBean : Serializable {

    @SerializedName("isupdate")
    var isUpdate = 0
    var force = 0
    var ver = ""
    var date = ""
    var text = ""

    @SerializedName("downurl")
    var downurl = ""

    /**
     * True only when force is exactly 2, so a force of 1 gives false.
     */
    fun isForce(): Boolean {
        return this.force == 2
    }
}
