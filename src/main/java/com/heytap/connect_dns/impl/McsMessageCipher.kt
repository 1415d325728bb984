/*
 * Adapts the static McsCipher helpers to the MessageCipher interface. The key triple is built
 * once, on first access to keys. encrypt uses the String overload for strings and casts anything
 * else to ByteArray, so any other type throws ClassCastException.
 */
package com.heytap.connect_dns.impl

import android.content.Context
import app.core.MessageCipher
import com.heytap.connect.cipher.McsCipher

class McsMessageCipher (
    private val context: Context,
    private val signature: String = "",
) : MessageCipher {

    private val mcsKeys by lazy {
        Triple(
            McsCipher.getAESKey(context, signature),
            McsCipher.getApiKey(),
            McsCipher.getApiSecret()
        )
    }

    override val keys: Triple<String, String, String>
        get() = mcsKeys

    override fun decrypt(body: ByteArray): ByteArray {
        return McsCipher.decrypt(body)
    }

    override fun encrypt(src: Any?): Any {
        return if (src is String) {
            McsCipher.encrypt(src)
        } else {
            McsCipher.encrypt(src as ByteArray)
        }
    }
}
