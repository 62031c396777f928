package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.utils.CatchUtils

/**
 * 阅读历史 - 小说 (b_type 1, module code 0): a tap reopens the novel reader at the saved chapter.
 */
class FragmentRecordBook : FragmentRecordList(1, 0) {
    override fun openRecord(book: BookBean) {
        // As on the shelf, the site address comes from the book's rule.
        book.web_url = CatchUtils.getOneRule(book.web_id, "book").url
        val intent = Intent(context, BookReadActivity::class.java)
        intent.putExtra("book", book)
        startActivityForResult(intent, 2003)
    }
}
