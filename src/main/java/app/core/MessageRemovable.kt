package app.core

/** Forgets a message that no longer waits for its acknowledgement. */
interface MessageRemovable {
    fun remove(msgId: String)
}
