package com.talnodex.yuelai.utils

object FileUtil {
    /** Image bytes from the encoded host, decoded like the image loader does (ImageByteDecoder). */
    fun decodeImage(bytes: ByteArray): ByteArray {
        return ImageByteDecoder.decode(bytes)
    }
}
