/*
 * Mutable holder for one cached chapter's position, state, URL, name and text.
 */
package com.talnodex.yuelai.bean

class ChapterCacheBean {
    var id: Int = 0
    var b_id: Int = 0
    var c_index: Int = 0
    var c_state: Int = 0
    var url: String = ""

    var c_name: String = ""
    var c_text: String = ""
}
