// Stand-in for the long-connection SDK's message cipher. Real AES (CBC, PKCS5 padding) under a key
// and IV derived from the key index, so equal input gives equal output (callers use encrypted
// names as preference keys); the vendor's own keys are not known. String forms are hex.
package com.heytap.connect.cipher

import android.content.Context
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object McsCipher {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    private fun digest(index: Int): ByteArray =
        MessageDigest.getInstance("SHA-256").digest("mcs-cipher-key-$index".toByteArray())

    private fun key(index: Int) = SecretKeySpec(digest(index).copyOfRange(0, 16), "AES")

    private fun iv(index: Int) = IvParameterSpec(digest(index).copyOfRange(16, 32))

    @JvmStatic
    @JvmOverloads
    fun encrypt(src: ByteArray, index: Int = 0): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(index), iv(index))
        return cipher.doFinal(src)
    }

    @JvmStatic
    @JvmOverloads
    fun encrypt(src: String, index: Int = 0): String = AESUtil.toHex(encrypt(src.toByteArray(Charsets.UTF_8), index))

    @JvmStatic
    @JvmOverloads
    fun decrypt(src: ByteArray, index: Int = 0): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key(index), iv(index))
        return cipher.doFinal(src)
    }

    /** The AES key of this app and signature, hex. */
    @JvmStatic
    fun getAESKey(context: Context, signature: String): String =
        AESUtil.toHex(MessageDigest.getInstance("SHA-256").digest((context.packageName + signature).toByteArray()).copyOf(16))

    /** The API key; the stand-in holds no vendor credentials. */
    @JvmStatic
    fun getApiKey(): String = ""

    /** The API secret; the stand-in holds no vendor credentials. */
    @JvmStatic
    fun getApiSecret(): String = ""
}
