/*
 * Serializable book entry read by Gson. Most fields accept both a book_-prefixed key and a bare
 * key, so the class parses either JSON shape. toString prints every field.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ReadBookBean : Serializable {
    var oid: Long = 0
    var book_pay = 0

    @SerializedName("chapter_id")
    var chapterId = 0

    @SerializedName("chapter_page")
    var chapter_page = 0

    @SerializedName("addtime")
    var addTime = ""

    @SerializedName("book_cid", alternate = ["cid"])
    var cid = 0

    /**
     * Either book_id or id fills this field; if a payload holds both, the one Gson reads last
     * wins.
     */
    @SerializedName("book_id", alternate = ["id"])
    var id = 0

    @SerializedName("book_name", alternate = ["name"])
    var name = ""

    @SerializedName("book_pic", alternate = ["pic"])
    var pic = ""

    @SerializedName("book_author", alternate = ["author"])
    var author = ""

    @SerializedName("book_state", alternate = ["state"])
    var state = ""

    @SerializedName("chapter_num")
    var chapterNumber = 0
    /**
     * Has no annotation, unlike its neighbours, and toString labels this value zName.
     */
    var chapter_name: String = ""

    override fun toString(): String {
        return "ReadBookBean(oid=" + this.oid + ", id=" + this.id + ", chapterId=" + this.chapterId + ", chapter_page=" + this.chapter_page + ", addTime='" + this.addTime + "', name='" + this.name + "', pic='" + this.pic + "', cid=" + this.cid + ", author='" + this.author + "', state='" + this.state + "', chapterNumber=" + this.chapterNumber + ", zName='" + this.chapter_name + "', book_pay=" + this.book_pay + ")"
    }
}
