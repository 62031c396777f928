package com.talnodex.yuelai.ui.activity

import java.nio.charset.Charset

class CodecThread {
    companion object {
        /**
         * Text of a page served in a Chinese legacy encoding. GBK is a superset of GB2312, so
         * pages labelled either way decode.
         */
        fun decodeGb2312(bytes: ByteArray): String {
            return String(bytes, Charset.forName("GBK"))
        }
    }
}
