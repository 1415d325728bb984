package app.core

/** Hears what becomes of the messages sent over a long connection. */
interface MessageStateListener {
    fun onMessageAcked(messageId: String)

    fun onMessageFailed(messageId: String, code: Int, message: String)
}
