package com.talnodex.yuelai.ui.fragment

import android.content.Intent
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.services.ComicDownloadService

/**
 * 下载管理 - 漫画 (cache_type 2, module code 1): ComicDownloadService (extra name) fetches the images of
 * each chapter not yet cached. Registers "record_cartoon", which the host messages with 3001 on
 * result 3005.
 */
class FragmentDownloadComic : FragmentDownloadList(2, 1) {
    override fun addHandler(): String {
        return "record_cartoon"
    }

    override fun serviceIntent(book: BookBean): Intent {
        val intent = Intent(mActivity, ComicDownloadService::class.java)
        intent.putExtra("name", book.name)
        return intent
    }
}
