/*
 * Groups six nullable AdvBean slots, each filled by Gson from its JSON key; a slot absent from the
 * JSON stays null.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AllAdvBean : Serializable {
    @SerializedName("incentive")
    var incentive: AdvBean? = null
    @SerializedName("banner")
    var banner: AdvBean? = null
    @SerializedName("details")
    var details: AdvBean? = null
    @SerializedName("read_down")
    var readDown: AdvBean? = null
    @SerializedName("read_last")
    var readLast: AdvBean? = null
    /**
     * No annotation, so Gson reads this slot from the key start.
     */
    var start: AdvBean? = null
}
