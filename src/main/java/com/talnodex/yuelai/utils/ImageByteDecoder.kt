package com.talnodex.yuelai.utils

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decodes image bodies from the two encoded image hosts (CustomGlideModule, FileUtil), in the
 * way comic/ui/ComicImageDecoder does: DESede/CBC/PKCS5Padding over the raw bytes. As there, the
 * key and IV are emptied, so decryption fails and the bytes are handed back as they came.
 */
object ImageByteDecoder {
    private const val TAG = "ImageByteDecoder"
    private val key = "".toByteArray()
    private val iv = "".toByteArray()

    @JvmStatic
    fun decode(bytes: ByteArray): ByteArray {
        return decrypt(bytes)
    }

    /** The second host's bodies; no other scheme is known for them, so the same one applies. */
    @JvmStatic
    fun decodeAlternate(bytes: ByteArray): ByteArray {
        return decrypt(bytes)
    }

    private fun decrypt(bytes: ByteArray): ByteArray {
        return try {
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "DESede"), IvParameterSpec(iv))
            cipher.doFinal(bytes)
        } catch (e: Exception) {
            LogUtils.error(TAG, "解码失败：$e")
            bytes
        }
    }
}
