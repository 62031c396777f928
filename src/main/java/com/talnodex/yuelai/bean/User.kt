/*
 * Holds a user's account data as read from JSON, with Gson annotations mapping the addtime and
 * logtime keys, and maps a picker position to an avatar image resource.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName
import com.talnodex.yuelai.R

class User {
    companion object {
        /**
         * Positions 0–3 give the boy images, 4–7 the girl images, and any other value, including
         * negatives, falls back to the launcher icon; for example, 5 gives girl_2.
         */
        fun getIconFromPosition(position: Int): Int {
            return when (position) {
                0 -> R.mipmap.boy_1
                1 -> R.mipmap.boy_2
                2 -> R.mipmap.boy_3
                3 -> R.mipmap.boy_4
                4 -> R.mipmap.girl_1
                5 -> R.mipmap.girl_2
                6 -> R.mipmap.girl_3
                7 -> R.mipmap.girl_4
                else -> R.mipmap.ic_launcher
            }
        }
    }

    var token: String = ""
    var uid = 0
    var id = 0
    var vip = 0
    var isLogin = false
    var tel = ""
    var email = ""
    var rmb = ""
    var txurl = ""
    var icon = 0 //用户头像
    //SerializedName("addtime")注解用于标记实体类中字段对应的在json中的名称
    @SerializedName("addtime")
    var addTime = ""

    @SerializedName("logtime")
    var logTime = ""
    var viptime = ""
    var payurl = ""
    var h5key = ""
    var shareurl = ""

    /**
     * Delegates to the three-argument constructor with an empty token and zero uid and vip.
     */
    constructor() : this("", 0, 0)
    constructor(token: String, uid: Int, vip: Int) {
        this.token = token
        this.uid = uid
        this.vip = vip
    }
}
