/*
 * Plain holder of four string fields, all empty by default, and not Serializable.
 */
package com.talnodex.yuelai.bean

class FontsBean {
    var name = ""
    var pic = ""
    var size = ""
    var downurl = ""
}
