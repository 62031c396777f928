/*
 * Reading position in a comic: chapter id and name, page index and chapter count.
 */
package com.talnodex.yuelai.bean

class ComicReadBean(var chapterId: Int, var chapterName: String, var pageIndex: Int, var chapterNum: Int) {
    override fun toString(): String {
        return "ComicReadBean(chapterId=$chapterId, chapterName='$chapterName', pageIndex=$pageIndex, chapterNum=$chapterNum)"
    }


}
