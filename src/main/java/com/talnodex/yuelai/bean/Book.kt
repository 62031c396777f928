/*
 * Gson model shared by book and comic payloads: most fields accept a book_, plain or comic_ JSON
 * key, so one class reads each shape. Counts are Ints, while hits, score, text_num and times stay
 * Strings as received. The companion sort keys reuse the JSON keys of the hit and time fields.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Book : Serializable {
    /**
     * Gson takes book_id, id or comic_id; when several appear in one object, the one read last
     * wins.
     */
    @SerializedName(value = "book_id", alternate = ["id", "comic_id"])
    var id: Int = 0
    var oid: Long = 0
    var fid: Int = 0
    @SerializedName(value = "book_cid", alternate = ["cid", "comic_cid"])
    var cid: String = ""
    @SerializedName("book_name", alternate = ["name", "comic_name"])
    var name: String = ""
    @SerializedName("book_author", alternate = ["author", "comic_author"])
    var author: String = ""
    var text: String = ""
    @SerializedName("book_pic", alternate = ["pic", "comic_pic"])
    var pic: String = ""
    @SerializedName("picx")
    var picBanner: String = ""
    var tags: List<String>? = null
    @SerializedName("reco")
    var recommend: Int = 0
    @SerializedName("book_state", alternate = ["state", "comic_state"])
    var state: String = ""
    var score: String = ""
    @SerializedName("text_num")
    var textNum: String = ""
    @SerializedName("chapter_num")
    var chapterNumber: Int = 0
    /**
     * No annotation, so only a JSON key named chapterCatchNumber fills it; otherwise it stays 0.
     */
    var chapterCatchNumber: Int = 0
    var hits: String = ""
    @SerializedName("yhits")
    var hitsY: String = ""
    @SerializedName("zhits")
    var hitsZ: String = ""
    @SerializedName("rhits")
    var hitsR: String = ""
    @SerializedName("dhits")
    var hitsD: String = ""
    @SerializedName("shits")
    var hitsS: String = ""
    @SerializedName("addtime")
    var addTime: String = ""
    @SerializedName("uptime")
    var updateTime: String = ""
    @SerializedName("zname", alternate = ["chapter_name"])
    var zName: String = ""
    @SerializedName("chapter_id")
    var chapterId: Int = 0
    /**
     * These snake_case fields map to JSON keys spelled exactly as the field names.
     */
    var chapter_page: Int = 0
    var comic_top_y: Int = 0
    var page: Int = 0
    var zid: Int = 0
    @SerializedName("record_name")
    var recordName: String = ""
    @SerializedName(value = "payurl", alternate = ["comic_payurl"])
    var payurl: String = ""
    var chapter_url: String = ""
    @SerializedName(value = "pay", alternate = ["comic_pay"])
    var pay: Int = 0
    @SerializedName(value = "fav", alternate = ["comic_fav"])
    var fav: Int = 0
    /**
     * Java serialization of a Book writes this list too, so each Chapter must be Serializable or
     * writeObject throws NotSerializableException.
     */
    var listChapter: List<Chapter>? = null

    companion object {
        const val SORT_TIME = "uptime"//更新时间
        const val SORT_SHITS = "shits"
        const val SORT_HITS_Y = "yhits"
        const val SORT_HITS_W = "zhits"//周排行
        const val SORT_HITS_D = "dhits"//日排行
        const val SORT_HITS = "hits"//人气排行
        const val SORT_SCORE = "score"//评分排序
    }

    /**
     * Appends 人气 to the raw hits string, e.g. hits 1200 gives 1200人气, and empty hits gives just
     * 人气.
     */
    fun addHits(): String {
        return "${hits}人气"
    }

    /**
     * Prints listChapter in full, so the output grows with it; comic_top_y, recordName and
     * chapter_url are left out.
     */
    override fun toString(): String {
        return "Book(oid=$oid, id=$id, fid=$fid, cid=$cid, name='$name', author='$author', text='$text', pic='$pic', picBanner='$picBanner', tags=$tags, recommend=$recommend, state='$state', score='$score', textNum='$textNum', chapterNumber=$chapterNumber, chapterCatchNumber=$chapterCatchNumber, hits='$hits', hitsY='$hitsY', hitsZ='$hitsZ', hitsR='$hitsR', hitsD='$hitsD', hitsS='$hitsS', addTime='$addTime', updateTime='$updateTime', zName='$zName', chapterId=$chapterId, chapter_page=$chapter_page, page=$page, zid=$zid, payurl='$payurl', pay=$pay, fav=$fav, listChapter=$listChapter)"
    }


}
