package app.core

/** What a connected long connection offers its listener: processors for the message types. */
interface ConnectionState {
    fun registerProcessor(messageType: Int, processor: MessageProcessor<*>)
}
