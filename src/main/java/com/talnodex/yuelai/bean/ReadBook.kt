/*
 * Mutable, non-serializable reading state: ids, chapter and page position, loaded content strings
 * and voice fields, with readState starting at 1.
 */
package com.talnodex.yuelai.bean

class ReadBook {
    var bookId = 0
    var chapter: Chapter? = null
    var chapterId = 0
    var chapterIndex = 0
    var content: List<String>? = null
    var error_site = 0
    var fav = 0
    var isMenuShow = false
    var pageIndex = 0
    var pic = ""
    var name = ""
    var readState = 1
    var voice_index = 0
    var voice_under = false
    var voice_start = false
}
