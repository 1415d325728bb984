// Stand-in for the PantaConnect SDK's internal connection types: the ConnectionClients interface that
// ConnectionClientsImpl implements, the agent implementation and the callback types.
package com.oplus.pantaconnect.sdk.impl

import com.oplus.pantaconnect.agents.ExtensionArgs
import com.oplus.pantaconnect.agents.InternalAgentClient
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.SealedResult
import com.oplus.pantaconnect.sdk.connection.ConnectionOptions
import com.oplus.pantaconnect.sdk.connection.Payload
import com.oplus.pantaconnect.sdk.connection.PayloadRequest
import com.oplus.pantaconnect.sdk.connection.PayloadTransferUpdate
import com.oplus.pantaconnect.sdk.connection.RemoteConnection
import com.oplus.pantaconnect.sdk.discovery.AdvertisingOptions
import com.oplus.pantaconnect.sdk.discovery.DiscoveryOptions
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

/** The bytes the service answers a request with. */
typealias AsyncResponse = ByteArray

typealias PayloadReceiver = (Payload) -> Unit

typealias PayloadRequestCallback = (PayloadRequest) -> Unit

typealias PayloadTransferCallback = (PayloadTransferUpdate) -> Unit

typealias AgentDisconnectedCallback = (Int) -> Unit

internal class AgentImpl(
    val agentId: String,
    override val serviceId: String,
    override val displayName: String?,
    val extension: ExtensionArgs? = null
) : Agent {
    private val remoteConnections = CopyOnWriteArrayList<RemoteConnection>()

    override val extensions: Any?
        get() = extension

    fun addRemoteConnection(connection: RemoteConnection) {
        remoteConnections.add(connection)
    }

    override fun toString(): String = "AgentImpl(agentId=$agentId, serviceId=$serviceId, displayName=$displayName)"
}

interface ConnectionClients {
    fun acceptConnection(agent: Agent, connectionOptions: ConnectionOptions): CompletableFuture<SealedResult>

    fun requestConnection(agent: Agent, connectionOptions: ConnectionOptions): CompletableFuture<SealedResult>

    fun rejectConnection(agent: Agent): CompletableFuture<SealedResult>

    fun authResponse(agent: Agent, isAgree: Boolean): CompletableFuture<SealedResult>

    fun close(agent: Agent, endpointId: String): CompletableFuture<SealedResult>

    fun sendPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult>

    fun acceptPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult>

    fun rejectPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult>

    fun cancelPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult>

    fun registerPayloadReceiver(
        agent: Agent,
        payloadReceiver: PayloadReceiver,
        payloadRequest: PayloadRequestCallback? = null,
        payloadTransferUpdate: PayloadTransferCallback? = null,
        connectionClosed: AgentDisconnectedCallback? = null
    )

    fun unregisterPayloadReceiver(agent: Agent)

    fun startAdvertising(client: InternalAgentClient, advertisingOptions: AdvertisingOptions): SealedResult

    fun startDiscovery(client: InternalAgentClient, discoveryOptions: DiscoveryOptions): SealedResult

    fun stopAdvertising(client: InternalAgentClient): SealedResult

    fun stopDiscovery(client: InternalAgentClient): SealedResult
}
