package com.talnodex.yuelai.ui.fragment

import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.utils.LogUtils

/**
 * 阅读历史 - 听书 (module code 3). No kind of title is stored for listening (the listen shelf is a
 * copy of the video one); this tab reads b_type 4, the code after video, so clearing it leaves the
 * video history alone. Like the listen shelf, a tap opens nothing.
 */
class FragmentRecordVoice : FragmentRecordList(4, 3) {
    override fun openRecord(book: BookBean) {
        LogUtils.log("recordVoice", "听书记录：${book.name}")
    }
}
