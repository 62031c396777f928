/*
 * Describes one chapter in a list as a Serializable record that Gson fills, mapping text_num and
 * addtime onto camel-case fields.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 章节列表
 * */
class Chapter: Serializable, Comparable<Chapter> {
    /**
     * Unlike the Int ids below, this is a Long, like BookBean.id and ComicBean.id.
     */
    var id: Long = 0
    var zid = 0
    var mid = 0
    var bid = 0
    var name: String = ""
    var pic: String = ""
    @SerializedName(value = "text_num")
    var textNum: String = ""
    @SerializedName(value = "addtime")
    var addTime: String = ""
    var text: String = ""
    var pay = 0
    var payurl: String = ""
    var chapter_url: String = ""
    var spay = 0
    var down = 0
    var fav = 0
    var c_state: Int = 0
    var chapter_index = 0
    var end_time: String = ""
    override fun compareTo(other: Chapter): Int {
        return if (zid > other.zid) {
            0
        } else -1
    }

    /**
     * Includes text, so the full chapter body ends up in any log of this object.
     */
    override fun toString(): String {
        return "Chapter(id=$id, zid=$zid, mid=$mid, bid=$bid, name='$name', pic='$pic', textNum='$textNum', addTime='$addTime', text='$text', pay=$pay, payurl='$payurl', chapter_url='$chapter_url', spay=$spay, down=$down, fav=$fav, c_state=$c_state, chapter_index=$chapter_index, end_time='$end_time')"
    }


}
