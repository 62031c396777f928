/*
 * Records a comic and the reader's place in it as a Serializable object that Gson fills from JSON.
 * Only name and comicPic are renamed, from comic_name and comic_pic. Every other key must match
 * its property name exactly.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ComicBean: Serializable {
    var id: Long = 0
    var web_id = 0
    @SerializedName(value = "comic_name")
    var name: String = ""
    @SerializedName(value = "comic_pic")
    var comicPic: String = ""
    var chapter_url: String = ""
    var chapter_name: String = ""
    var read_name: String = ""
    var read_xid = 0
    var read_page = 0
    var chapter_read_url: String = ""
    var text: String = ""
    var pic_num = 0
    var mid = 0
    var zid = 0
    var szid = 0
    var xzid = 0
    var fav = 0
    var pay = 0
    var payurl: String = ""
    /**
     * Nullable, and stays null unless Gson finds an image array in the JSON.
     */
    var image: List<String>? = null

    override fun toString(): String {
        return "ComicBean(id=$id, web_id=$web_id, name='$name', comicPic='$comicPic', chapter_url='$chapter_url', chapter_name='$chapter_name', read_name='$read_name', read_xid=$read_xid, read_page=$read_page, chapter_read_url='$chapter_read_url', text='$text', pic_num=$pic_num, mid=$mid, zid=$zid, szid=$szid, xzid=$xzid, fav=$fav, pay=$pay, payurl='$payurl', image=$image)"
    }
}
