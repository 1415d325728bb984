/*
 * Implements a remote connection by passing each operation, with this connection's agent, to a
 * ConnectionClients object. Accept, cancel and reject run on the common fork-join pool. They block
 * there on the client's future and then complete with true. Receiver registration wraps each
 * listener callback, so an exception thrown by the listener is logged instead of propagated. Send
 * turns the bytes returned on success into an Int.
 */
package com.oplus.pantaconnect.sdk.impl

import android.net.Uri
import android.os.RemoteException
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.ResultCode
import com.oplus.pantaconnect.sdk.connection.ConnectionReceiver
import com.oplus.pantaconnect.sdk.connection.Payload
import com.oplus.pantaconnect.sdk.connection.RemoteConnection
import com.oplus.pantaconnect.sdk.exception.IpcInterfaceNullPointException
import com.oplus.pantaconnect.sdk.ext.ByteArrayExtKt
import com.oplus.pantaconnect.sdk.logger.SdkLogger
import java.util.concurrent.CompletableFuture

/**
 * connectionClients defaults to a ConnectionClientsImpl built from the same connectionId, so both
 * refer to one connection unless a caller supplies its own clients.
 */
internal class RemoteConnectionImpl(
    override val agent: Agent,
    override var isClosed: Boolean,
    override var isCancelled: Boolean,
    private var connectionId: Long = 0,
    private val connectionClients: ConnectionClients = ConnectionClientsImpl(connectionId = connectionId),
) : RemoteConnection {
    val logger = SdkLogger.getDefault("RemoteConnection")

    override fun close(reason: String?) {
        // A null reason is replaced with "no reason." before the close is forwarded.
        connectionClients.close(agent, reason ?: "no reason.")
    }

    override fun acceptPayload(filePayloadId: Int, uri: Uri?): CompletableFuture<Boolean> {
        // A null or empty Uri means a stream payload; any other Uri means a file payload, so
        // acceptPayload(7, null) builds Payload(STREAM, null, 7).
        val type =
            if (uri == null || uri == Uri.EMPTY) Payload.Type.STREAM else Payload.Type.FILE
        logger.info("accept payload, type: $type")
        return acceptPayload(Payload(type, uri, filePayloadId))
    }

    private fun acceptPayload(payload: Payload): CompletableFuture<Boolean> {
        // get() blocks a common-pool thread until the client finishes. A failure there makes the
        // returned future exceptional; otherwise it yields true whatever the client returned.
        return CompletableFuture.supplyAsync {
            connectionClients.acceptPayload(agent, payload).get()
            true
        }
    }

    override fun cancelPayload(payloadId: Int): CompletableFuture<Boolean> {
        return CompletableFuture.supplyAsync {
            // Cancel and reject both build a FILE-typed payload that carries only the id.
            connectionClients.cancelPayload(agent, Payload(Payload.Type.FILE, id = payloadId)).get()
            true
        }
    }

    override fun rejectPayload(payloadId: Int): CompletableFuture<Boolean> {
        return CompletableFuture.supplyAsync {
            connectionClients.rejectPayload(agent, Payload(Payload.Type.FILE, id = payloadId)).get()
            true
        }
    }

    override fun registerConnectionReceiver(receiver: ConnectionReceiver) {
        // Inside these lambdas, this is the RemoteConnectionImpl, so listeners receive this
        // connection.
        val future = CompletableFuture.supplyAsync {
            connectionClients.registerPayloadReceiver(
                agent,
                payloadReceiver = {
                    try {
                        receiver.onPayloadReceived(this, it)
                    } catch (e: Exception) {
                        logger.warning("onPayloadReceived exception: $e")
                    }
                },
                payloadRequest = {
                    try {
                        receiver.onPayloadRequest(this, it)
                    } catch (e: Exception) {
                        logger.warning("onPayloadRequest exception: $e")
                    }
                },
                payloadTransferUpdate = {
                    try {
                        receiver.onPayloadTransferUpdate(this, it)
                    } catch (e: Exception) {
                        logger.warning("onPayloadTransferUpdate exception: $e")
                    }
                },
                connectionClosed = {
                    try {
                        receiver.onConnectionClosed(this, it)
                    } catch (e: Exception) {
                        logger.warning("onConnectionClosed exception: $e")
                    }
                }
            )
        }
        // The method returns nothing, so success or failure of registration is only logged.
        future.thenAcceptAsync {
            logger.info("register payload receiver success.")
        }.exceptionally {
            logger.error(it.message)
            null
        }
    }

    @Throws(RemoteException::class, IpcInterfaceNullPointException::class)
    override fun send(payload: Payload): CompletableFuture<Int> {
        val future = CompletableFuture<Int>()
        val sendFuture = connectionClients.sendPayload(agent, payload)
        sendFuture.thenAcceptAsync {
            // Only a SUCCESS result completes the future, with the data bytes decoded by toInt32.
            // Empty data yields 0.
            if (it.resultCode == ResultCode.SUCCESS) {
                val bytes = it.data.toByteArray()
                future.complete(if (bytes.isNotEmpty()) ByteArrayExtKt.toInt32(bytes) else 0)
            }
        }.exceptionally {
            // A failure of the send, or of the callback above, is forwarded to the returned
            // future.
            future.completeExceptionally(it)
            null
        }
        return future
    }

    override fun toString(): String {
        return "RemoteConnectionImpl(connectionId=$connectionId, serviceId='${agent.serviceId}', " +
                "displayName=${agent.displayName})"
    }

    override fun unregisterConnectionReceiver(receiver: ConnectionReceiver) {
        val future = CompletableFuture.supplyAsync {
            // Unregistration is keyed by the agent alone, and its outcome is only logged.
            connectionClients.unregisterPayloadReceiver(agent)
        }
        future.thenAcceptAsync {
            logger.info("unregister payload receiver.")
        }.exceptionally {
            logger.error(it.message)
            null
        }
    }
}
