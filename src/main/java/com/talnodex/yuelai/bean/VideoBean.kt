package com.talnodex.yuelai.bean

/**
 * Every field defaults to 0 or an empty string, never null.
 */
class VideoBean {
    var read_page: Int = 0;
    var read_xid: Int = 0;
    var web_id: Int = 0;
    var vod_name: String = "";
    var vod_pic: String = "";
    var chapter_url: String = "";
    var chapter_name: String = "";
    var read_name: String = "";

    /** The shelf and history rows this server entry stands for; book_read_type is left to the caller. */
    fun toBookBean(): BookBean {
        val book = BookBean()
        book.web_id = web_id
        book.name = vod_name
        book.book_img = vod_pic
        book.new_chapter = chapter_name
        book.chapter_index = read_xid
        book.chapter_list_url = chapter_url
        return book
    }
}
