package app.core

import com.heytap.connect.TapConnection

/** Takes the server's heartbeat messages (type 1001): the connection is still answered. */
class ConnectionHeartbeatHandler(private val connection: TapConnection) : MessageProcessor<Message> {

    override fun isMessageAvailable(message: Message): Boolean = message.messageType.toInt() == 1001

    override fun onReceivedMessage(message: Any) {
        connection.eventHandler.disconnect(connection, true)
    }
}
