package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.comic.ui.ComicReadActivity

/**
 * 阅读历史 - 漫画 (b_type 2, module code 1): a tap reopens the comic reader at the saved chapter.
 * Registers "record_cartoon", which the host messages with 3001 on result 3005.
 */
class FragmentRecordCartoon : FragmentRecordList(2, 1) {
    override fun addHandler(): String {
        return "record_cartoon"
    }

    override fun openRecord(book: BookBean) {
        val intent = Intent(context, ComicReadActivity::class.java)
        intent.putExtra("comic", book)
        startActivityForResult(intent, 2003)
    }
}
