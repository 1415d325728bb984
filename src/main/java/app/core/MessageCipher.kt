package app.core

/**
 * Encrypts outgoing and decrypts incoming long-connection message bodies; keys are the cipher's
 * three key parts.
 */
interface MessageCipher {
    val keys: Triple<String, String, String>

    fun decrypt(body: ByteArray): ByteArray

    fun encrypt(src: Any?): Any
}
