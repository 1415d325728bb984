/*
 * Accepts for processing only messages whose type is 2 and whose body is DownlinkData; subclasses
 * supply the rest of the processing for a connection.
 */
package app.core

import com.heytap.connect.service.proto.DownlinkData

abstract class AbstractMessageFilter(private val connection: Connection) :
    MessageProcessor<Message> {
    override fun isMessageAvailable(message: Message): Boolean {
        return message.messageType.toInt() == 2
                && message.body is DownlinkData
    }

    companion object {
        private var LASTED_COMMAND = "LASTED_COMMAND"
        private var lastedCmd = ""
    }
}
