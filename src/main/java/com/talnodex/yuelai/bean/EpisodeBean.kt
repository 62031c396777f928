/*
 * Serializable pair of a name and a URL string, both empty by default.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class EpisodeBean : Serializable {

    var name = ""
    var url = ""
}
