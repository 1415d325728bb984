// Stand-in for the PantaConnect SDK's connection API: options, payloads, transfer updates, the remote
// connection and the callbacks an app registers.
package com.oplus.pantaconnect.sdk.connection

import android.net.Uri
import android.os.ParcelFileDescriptor
import com.oplus.pantaconnect.agents.ConnectType
import com.oplus.pantaconnect.agents.PairAction
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.WakeupArgs
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread

enum class ConnectionType {
    AUTO,
    BLE,
    P2P,
    WLAN
}

fun ConnectionType.toConnectType(): ConnectType = when (this) {
    ConnectionType.AUTO -> ConnectType.AUTO
    ConnectionType.BLE -> ConnectType.BLE
    ConnectionType.P2P -> ConnectType.P2P
    ConnectionType.WLAN -> ConnectType.WLAN
}

enum class PairingAction {
    NONE,
    PAIR
}

fun PairingAction.toPairAction(): PairAction = when (this) {
    PairingAction.NONE -> PairAction.NONE
    PairingAction.PAIR -> PairAction.PAIR
}

enum class ConnectionArgsType {
    AUTH_MESSAGE
}

data class ConnectionArgs(val argsType: ConnectionArgsType, val argsMessage: String)

data class ConnectionOptions(
    val connectionType: ConnectionType = ConnectionType.AUTO,
    val pairAction: PairingAction = PairingAction.NONE,
    val wakeupArgs: WakeupArgs? = null,
    val connectionArgs: ConnectionArgs? = null
)

/** Data sent over a connection: bytes, a file uri or a stream. */
class Payload(val type: Type, private var uri: Uri? = null, val id: Int = 0) {
    enum class Type {
        BYTES,
        FILE,
        STREAM
    }

    private var bytes: ByteArray? = null
    private var stream: InputStream? = null

    fun fromBytes(data: ByteArray): Payload = apply { bytes = data }

    fun fromUri(data: Uri): Payload = apply { uri = data }

    fun fromStream(data: InputStream): Payload = apply { stream = data }

    fun asBytes(): ByteArray? = bytes

    fun asUri(): Uri? = uri

    /** The stream as the read end of a pipe; a thread copies the stream into the pipe. */
    fun asParcelFileDescriptor(): ParcelFileDescriptor? {
        val source = stream ?: return null
        val pipe = ParcelFileDescriptor.createPipe()
        thread(name = "payload-$id") {
            ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]).use { out ->
                try {
                    source.use { it.copyTo(out) }
                } catch (e: IOException) {
                    pipe[1].closeWithError(e.message)
                }
            }
        }
        return pipe[0]
    }
}

data class PayloadRequest(val id: Int, val type: Payload.Type, val totalLength: Long, val description: String)

data class PayloadTransferUpdate(
    val id: Int,
    val type: Payload.Type,
    val transferredLength: Long,
    val totalLength: Long,
    val errorCode: Int,
    val status: Status
) {
    enum class Status {
        SUCCESS,
        CANCELED,
        IN_PROGRESS,
        FAILURE
    }
}

interface RemoteConnection {
    val agent: Agent
    var isClosed: Boolean
    var isCancelled: Boolean

    fun close(reason: String?)

    fun acceptPayload(filePayloadId: Int, uri: Uri?): CompletableFuture<Boolean>

    fun cancelPayload(payloadId: Int): CompletableFuture<Boolean>

    fun rejectPayload(payloadId: Int): CompletableFuture<Boolean>

    fun registerConnectionReceiver(receiver: ConnectionReceiver)

    fun unregisterConnectionReceiver(receiver: ConnectionReceiver)

    fun send(payload: Payload): CompletableFuture<Int>
}

interface ConnectionReceiver {
    fun onPayloadReceived(connection: RemoteConnection, payload: Payload)

    fun onPayloadRequest(connection: RemoteConnection, request: PayloadRequest)

    fun onPayloadTransferUpdate(connection: RemoteConnection, update: PayloadTransferUpdate)

    fun onConnectionClosed(connection: RemoteConnection, reason: Int)
}

interface ConnectionCallback {
    fun onAgentConnected(agent: Agent)

    fun onConnectionEvent(agent: Agent, type: String, args: ByteArray)
}
