package app.core

/** Handles the received messages of one type that it accepts. */
interface MessageProcessor<T> {
    fun isMessageAvailable(message: T): Boolean

    fun onReceivedMessage(message: Any)
}
