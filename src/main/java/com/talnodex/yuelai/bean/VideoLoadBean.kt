/*
 * Serializable holder for one video download entry: names, URLs, state, size and file counts.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class VideoLoadBean : Serializable {
    var vodName = ""
    var vodPic = ""
    var vodNetworkUrl = ""
    var vodUrl = ""
    var downState = 0
    var webId = 0
    var vid: Long = 0
    var fileSize = ""
    var fileNumber = 0
    var loadNumber = 0
}
