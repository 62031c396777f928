package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.video.ui.VideoDetailsActivity

/**
 * 阅读历史 - 影视 (b_type 3, module code 2): a tap reopens the video details at the saved episode,
 * with the extras the video shelf puts.
 */
class FragmentRecordVideo : FragmentRecordList(3, 2) {
    override fun openRecord(book: BookBean) {
        val intent = Intent(context, VideoDetailsActivity::class.java)
        intent.putExtra("name", book.name)
        intent.putExtra("web_id", book.web_id)
        intent.putExtra("playIndex", book.chapter_index)
        startActivityForResult(intent, 2003)
    }
}
