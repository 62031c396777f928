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
}
