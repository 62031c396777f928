/*
 * Holds one book or comic entry as a mutable, Serializable record that Gson fills from JSON. The
 * alternate names let payloads keyed for comics, such as comic_name, comic_pic, read_xid and
 * read_page, fill the same fields as book payloads. Every field starts as an empty string, zero or
 * true. Gson builds the object through its no-argument constructor, so a key missing from the JSON
 * leaves that default in place.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class BookBean: Serializable {
    var id: Long = 0
    /**
     * Gson writes this as name but reads name, book_name or comic_name.
     */
    @SerializedName(value = "name", alternate = ["book_name", "comic_name"])
    var name: String = ""
    var author: String = ""
    var protagonist: String = ""
    var classify: String = ""
    var describe: String = ""
    var book_state: String = ""
    @SerializedName(value = "book_img", alternate = ["pic", "book_pic", "comic_pic"])
    var book_img: String = ""//封面
    var book_type: String = ""
    var book_read_type = 0
    @SerializedName(value = "web_url", alternate = ["book_url"])
    var web_url: String = ""
    var web_add_url: String = ""
    var web_id: Int = 0
    var book_source: String = ""
    @SerializedName(value = "new_chapter", alternate = ["chapter_name"])
    var new_chapter: String = ""
    var web_new_chapter: String = ""
    var newest_time: String = ""
    var chapter_url: String = ""
    var chapter_list_url: String = ""
    /**
     * read_xid also fills this, the same key ComicBean reads, so a comic's reading position maps
     * onto the book position fields.
     */
    @SerializedName(value = "chapter_index", alternate = ["read_xid"])
    var chapter_index = 0
    @SerializedName(value = "chapter_page_index", alternate = ["read_page"])
    var chapter_page_index = 0
    var content_rule: String = ""
    var content_period_rule: String = ""
    var read_type: Boolean = true
    var cache_num: Int = 0
    var page_index: Int = 0

    /**
     * Lists most fields, but protagonist and cache_num are left out of the text.
     */
    override fun toString(): String {
        return "BookBean(id=$id, name='$name', author='$author', classify='$classify', describe='$describe', book_state='$book_state', book_img='$book_img', book_type='$book_type', book_read_type=$book_read_type, web_url='$web_url', web_add_url='$web_add_url', web_id=$web_id, book_source='$book_source', new_chapter='$new_chapter', newest_time='$newest_time', chapter_url='$chapter_url', chapter_list_url='$chapter_list_url', chapter_index=$chapter_index, chapter_page_index=$chapter_page_index, content_rule='$content_rule', content_period_rule='$content_period_rule', read_type=$read_type, page_index=$page_index)"
    }

}
