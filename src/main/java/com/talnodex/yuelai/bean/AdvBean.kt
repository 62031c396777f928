/*
 * Serializable record of an integer type plus pic, url and appid strings, defaulting to 0 and
 * empty.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class AdvBean : Serializable {
    var type: Int = 0
    var pic: String = ""
    var url: String = ""
    var appid: String = ""
}
