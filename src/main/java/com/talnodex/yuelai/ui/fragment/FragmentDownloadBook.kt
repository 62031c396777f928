package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.services.CatchService

/**
 * 下载管理 - 小说 (cache_type 1, module code 0): CatchService caches the text of every chapter not yet
 * cached. Registers "download_book"; its 3001 (CatchService after each chapter, VideoDetailsActivity
 * on download progress) reloads the counts.
 */
class FragmentDownloadBook : FragmentDownloadList(1, 0) {
    override fun addHandler(): String {
        return "download_book"
    }

    override fun serviceIntent(book: BookBean): Intent {
        val intent = Intent(mActivity, CatchService::class.java)
        intent.putExtra("name", book.name)
        intent.putExtra("web_id", book.web_id)
        return intent
    }
}
