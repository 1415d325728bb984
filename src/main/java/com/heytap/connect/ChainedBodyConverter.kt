/*
 * Wraps a cipher around a body converter: decoding decrypts the bytes and then converts them, and
 * encoding converts the object and then encrypts the result.
 */
package com.heytap.connect

import app.core.BodyConverter
import app.core.MessageCipher

class ChainedBodyConverter( private val transform : MessageCipher, private val converter : BodyConverter ) : BodyConverter {
    override fun decode(body: ByteArray): Any {
        return converter.decode(transform.decrypt(body))
    }

    override fun encode(body: Any): ByteArray {
        return transform.encrypt(converter.encode(body)) as ByteArray
    }
}
