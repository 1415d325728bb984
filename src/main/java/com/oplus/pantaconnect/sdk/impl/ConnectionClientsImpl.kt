/*
 * Implements the connection and discovery client by turning SDK options, agents and payloads into
 * protobuf messages and sending each one through AppIpc under a method name and, for most calls, a
 * RequestScope. Every outgoing message identifies the caller with an InternalAgentClient built by
 * getAgentClient from the agent, this process's pid, the app package name and the connectionId
 * given at construction. Most connection operations return a CompletableFuture that the IPC
 * response callback completes, normally on ResultCode.SUCCESS and exceptionally with
 * ServerRemoteException otherwise. Discovery start and stop calls instead return the parsed
 * SealedResult directly. Incoming events reach the app through registerPayloadReceiver, which
 * decodes AgentEvent messages in dispatch and converts their payload buffers back into SDK types;
 * stream payloads travel outside the protobuf, as a ParcelFileDescriptor in a Bundle under
 * "parcel_file_descriptor", when sending and when receiving.
 */
package com.oplus.pantaconnect.sdk.impl

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.RemoteException
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.oplus.pantaconnect.agents.AdvertisingParams
import com.oplus.pantaconnect.agents.AgentEvent
import com.oplus.pantaconnect.agents.AuthenticationParams
import com.oplus.pantaconnect.agents.ConnectParams
import com.oplus.pantaconnect.agents.ConnectScheduleStrategyType
import com.oplus.pantaconnect.agents.DiscoveryParams
import com.oplus.pantaconnect.agents.ExtensionArgs
import com.oplus.pantaconnect.agents.InternalAgentClient
import com.oplus.pantaconnect.agents.InternalPayloadBuffer
import com.oplus.pantaconnect.agents.OpenConnectionMode
import com.oplus.pantaconnect.agents.Role
import com.oplus.pantaconnect.agents.WakeupParams
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.PlatformInitialization
import com.oplus.pantaconnect.sdk.RequestScope
import com.oplus.pantaconnect.sdk.ResultCode
import com.oplus.pantaconnect.sdk.SdkExtension
import com.oplus.pantaconnect.sdk.SealedResult
import com.oplus.pantaconnect.sdk.toParams
import com.oplus.pantaconnect.sdk.connection.ConnectionArgs
import com.oplus.pantaconnect.sdk.connection.ConnectionArgsType
import com.oplus.pantaconnect.sdk.connection.ConnectionOptions
import com.oplus.pantaconnect.sdk.connection.Payload
import com.oplus.pantaconnect.sdk.connection.PayloadRequest
import com.oplus.pantaconnect.sdk.connection.PayloadTransferUpdate
import com.oplus.pantaconnect.sdk.connection.toConnectType
import com.oplus.pantaconnect.sdk.connection.toPairAction
import com.oplus.pantaconnect.sdk.discovery.AdvertisingOptions
import com.oplus.pantaconnect.sdk.discovery.DiscoveryExtension
import com.oplus.pantaconnect.sdk.discovery.DiscoveryOptions
import com.oplus.pantaconnect.sdk.discovery.toInternalDiscoverableDeviceLevel
import com.oplus.pantaconnect.sdk.exception.IpcInterfaceNullPointException
import com.oplus.pantaconnect.sdk.exception.ServerRemoteException
import com.oplus.pantaconnect.sdk.ipc.AppIpc
import com.oplus.pantaconnect.sdk.ipc.ServerDeathRecipient
import com.oplus.pantaconnect.sdk.logger.SdkLogger
import java.util.concurrent.CompletableFuture

/**
 * The extension captured here is used only by startAdvertising and startDiscovery;
 * acceptConnection and requestConnection call PlatformInitialization.getSdkExtension() again at
 * call time, so they can reach a different extension than this field holds.
 */
internal class ConnectionClientsImpl(
    private val extension: SdkExtension? = PlatformInitialization.getSdkExtension(),
    private val connectionId: Long = 0L,
) : ConnectionClients {

    private val logger = SdkLogger.getDefault("ConnectionClientsImpl")

    /**
     * Used only to supply the package name in getAgentClient.
     */
    private val context: Context = PlatformInitialization.getContext()
    /**
     * The one death callback this instance currently has registered with ServerDeathRecipient,
     * kept so a later registerPayloadReceiver or unregisterPayloadReceiver can remove it; null
     * when none is registered.
     */
    private var deathRecipient: (() -> Unit)? = null

    /**
     * Builds the ConnectParams for acceptConnection (role Provider) and requestConnection (role
     * Seeker), with the open mode fixed to CONNECT_AGENT and scheduling fixed to FIFO. The wakeup
     * and extension fields are set only when the options carry wakeupArgs or connectionArgs that
     * convert to a non-null value.
     */
    private fun ConnectionOptions.toParams(
        agent: Agent,
        role: Role
    ): ConnectParams {
        logger.info("ConnectionOptions.toParams, agent:" + agent)
        var wakeupParams: WakeupParams? = null
        this.wakeupArgs?.let {
            wakeupParams = it.toParams()
        }
        var extArgs: ExtensionArgs? = null
        this.connectionArgs?.let {
            extArgs = it.toExtensionArgs()
        }
        val builder = ConnectParams.newBuilder()
            .setConnectType(this.connectionType.toConnectType())
            .setOpenConnectionMode(OpenConnectionMode.CONNECT_AGENT)
            .setClient(agent.getAgentClient(role))
            .setPairAction(this.pairAction.toPairAction())
            .setScheduleType(ConnectScheduleStrategyType.FIFO)
        wakeupParams?.let {
            builder.wakeup = it
        }
        // Extras are always set, and agent.extensions must be an ExtensionArgs; any other value
        // makes the cast throw ClassCastException before a request is sent.
        val argsBuilder = builder.setExtras(
            (agent.extensions as ExtensionArgs).toByteString())
        extArgs?.let {
            argsBuilder.setExtension(it)
        }
        return argsBuilder.build()
    }

    /**
     * The extension block is filled only when a DiscoveryExtension was found; its args come from
     * that extension, given the client's channel name, which getAgentClient sets to the agent's
     * serviceId. Unlike the discovery variant, this one also sets the discoverable device level.
     */
    private fun AdvertisingOptions.toParams(
        internalClient: InternalAgentClient,
        ext: DiscoveryExtension?
    ): AdvertisingParams {
        val builder: AdvertisingParams.Builder = AdvertisingParams.newBuilder()
            .setStrategy(ConnectionClientsImplKt.toStrategyType(this.strategy))
        ext?.also {
            builder.extension = ExtensionArgs.newBuilder().setType(ext.type)
                .setArgs(ext.advertisingOptions(internalClient.channelName)).build()
        }
        this.wakeup?.also {
            builder.wakeup = it.toParams()
        }
        return builder
            .setClient(internalClient)
            .setDiscoverableDeviceLevel(discoverableDeviceLevel.toInternalDiscoverableDeviceLevel())
            .build()
    }

    /**
     * Same shape as the advertising conversion, with the strategy, an optional extension and an
     * optional wakeup, but no discoverable device level.
     */
    private fun DiscoveryOptions.toParams(
        internalClient: InternalAgentClient,
        ext: DiscoveryExtension?
    ): DiscoveryParams {
        logger.info("DiscoveryOptions.toParams, strategy=" + this.strategy)
        val builder: DiscoveryParams.Builder = DiscoveryParams.newBuilder()
            .setStrategy(ConnectionClientsImplKt.toStrategyType(this.strategy))
        ext?.also {
            builder.extension = ExtensionArgs.newBuilder().setType(ext.type)
                .setArgs(ext.discoveryOptions(internalClient.channelName)).build()
        }
        this.wakeup?.also {
            builder.wakeup = it.toParams()
        }
        return builder
            .setClient(internalClient)
            .build()
    }

    /**
     * The client here is built with the default Seeker role, whichever side is answering the
     * authentication.
     */
    private fun buildAuthenticationParams(
        agent: Agent,
        isAgree: Boolean
    ): AuthenticationParams {
        return AuthenticationParams.newBuilder()
            .setClient(agent.getAgentClient())
            .setIsAgree(isAgree)
            .build()
    }

    /**
     * Routes one decoded AgentEvent to its callback. receiveCallback is required and runs for
     * every PAYLOAD_RECEIVE; the other three are optional, and when one is null the event is only
     * logged and dropped. Any other event type is logged at debug level and ignored.
     */
    private fun dispatch(
        event: AgentEvent,
        bundle: Bundle,
        receiveCallback: PayloadReceiver,
        requestCallback: PayloadRequestCallback?,
        updateCallback: PayloadTransferCallback?,
        closeConnectionCallback: AgentDisconnectedCallback?
    ) {
        when (event.type) {
            AgentEvent.EventType.PAYLOAD_RECEIVE -> {
                val payload = toReceivePayload(event.payload, bundle)
                receiveCallback(payload)
            }
            AgentEvent.EventType.PAYLOAD_REQUEST -> {
                requestCallback?.let {
                    val request = toRequestPayload(event.payload)
                    it.invoke(request)
                } ?: run {
                    logger.info("payloadRequest dispatch failed: callback is null")
                }
            }
            AgentEvent.EventType.PAYLOAD_UPDATE -> {
                updateCallback?.let {
                    // The update pairs the event's errorCode with the buffer's id, type,
                    // transferred and total lengths and status.
                    val transferUpdate = toTransferUpdate(event.payload, event.errorCode)
                    it.invoke(transferUpdate)
                } ?: run {
                    logger.info("TransferUpdate dispatch failed: callback is null")
                }
            }
            AgentEvent.EventType.AGENT_DISCONNECTED -> {
                // invoke returns Unit, which is never null, so the run block is reached only when
                // the callback itself is null.
                closeConnectionCallback?.invoke(event.errorCode) ?: run {
                    logger.info("agentDisconnected dispatch failed: callback is null")
                }
            }
            else -> {
                logger.debug("receive payload type: " + event.type + ", ignore.")
            }
        }
    }

    /**
     * Requires the agent to be an AgentImpl, or the cast throws. The default role is Seeker, so
     * every caller except ConnectionOptions.toParams identifies itself as Seeker; the channel name
     * is the agent's serviceId.
     */
    private fun Agent.getAgentClient(role: Role = Role.Seeker): InternalAgentClient {
        val agentImpl = this as AgentImpl
        return InternalAgentClient.newBuilder()
            .setAgentId(agentImpl.agentId)
            .setChannelName(this.serviceId)
            .setPid(Process.myPid())
            .setPkg(context.packageName)
            .setConnectionId(this@ConnectionClientsImpl.connectionId)
            .setRole(role)
            .build()
    }

    /**
     * Only AUTH_MESSAGE arguments produce an extension, typed "AuthMessage" and carrying
     * argsMessage as UTF-8 bytes; any other args type returns null, and ConnectionOptions.toParams
     * then leaves the extension unset.
     */
    private fun ConnectionArgs.toExtensionArgs(): ExtensionArgs? {
        if (argsType == ConnectionArgsType.AUTH_MESSAGE) {
            return ExtensionArgs.newBuilder()
                .setType("AuthMessage")
                .setArgs(ByteString.copyFromUtf8(argsMessage))
                .build()
        }
        return null
    }

    /**
     * Carries only type, client and id and no data, which is what cancelPayload and rejectPayload
     * send to name a payload.
     */
    private fun Payload.toPayloadBufferWithoutData(
        agent: Agent
    ): InternalPayloadBuffer {
        val payloadType = this.type
        return InternalPayloadBuffer.newBuilder()
            .setType(ConnectionClientsImplKt.toInternalType(payloadType))
            .setClient(agent.getAgentClient())
            .setId(this.id)
            .build()
    }

    /**
     * Reverses toPayloadBuffer. BYTES data is copied as raw bytes, FILE data is read as a UTF-8
     * URI string and parsed back into a Uri, and STREAM content is taken from the descriptor in
     * the bundle rather than from data. For example, a FILE buffer whose data is the UTF-8 text of
     * a content URI becomes a Payload holding that Uri.
     */
    private fun toReceivePayload(
        payloadBuffer: InternalPayloadBuffer,
        bundle: Bundle
    ): Payload {
        val payloadType = ConnectionClientsImplKt.toPayloadType(payloadBuffer.type)
        val payload = Payload(payloadType, id = payloadBuffer.id)
        when (payloadType) {
            Payload.Type.BYTES -> {
                payload.fromBytes(payloadBuffer.data.toByteArray())
            }
            Payload.Type.FILE -> {
                payload.fromUri(Uri.parse(payloadBuffer.data.toStringUtf8()))
            }
            Payload.Type.STREAM -> {
                val fd: ParcelFileDescriptor? = bundle.getParcelable(
                    "parcel_file_descriptor",
                    ParcelFileDescriptor::class.java
                )
                // A STREAM event whose bundle lacks the descriptor still yields a STREAM payload,
                // but with no stream attached. AutoCloseInputStream closes the descriptor when the
                // stream is closed, so whoever reads the stream is responsible for closing it.
                if (fd != null) {
                    payload.fromStream(ParcelFileDescriptor.AutoCloseInputStream(fd))
                }
            }
        }
        return payload
    }

    /**
     * The buffer's data is decoded as UTF-8 text and passed as the request's last argument, along
     * with the id, type and total length.
     */
    private fun toRequestPayload(
        payloadBuffer: InternalPayloadBuffer
    ): PayloadRequest {
        return PayloadRequest(
            payloadBuffer.id,
            ConnectionClientsImplKt.toPayloadType(payloadBuffer.type),
            payloadBuffer.totalLength,
            payloadBuffer.data.toStringUtf8()
        )
    }

    private fun toTransferUpdate(
        payloadBuffer: InternalPayloadBuffer,
        errorCode: Int
    ): PayloadTransferUpdate {
        return PayloadTransferUpdate(
            payloadBuffer.id,
            ConnectionClientsImplKt.toPayloadType(payloadBuffer.type),
            payloadBuffer.transferredLength,
            payloadBuffer.totalLength,
            errorCode,
            payloadBuffer.status.toTransferUpdateStatus()
        )
    }

    /**
     * Any status other than SUCCESS, CANCELED and IN_PROGRESS, including values this code does not
     * recognize, is reported as FAILURE.
     */
    private fun InternalPayloadBuffer.TransferStatus.toTransferUpdateStatus(): PayloadTransferUpdate.Status {
        return when (this) {
            InternalPayloadBuffer.TransferStatus.SUCCESS -> {
                PayloadTransferUpdate.Status.SUCCESS
            }
            InternalPayloadBuffer.TransferStatus.CANCELED -> {
                PayloadTransferUpdate.Status.CANCELED
            }
            InternalPayloadBuffer.TransferStatus.IN_PROGRESS -> {
                PayloadTransferUpdate.Status.IN_PROGRESS
            }
            else -> {
                PayloadTransferUpdate.Status.FAILURE
            }
        }
    }

    /**
     * Sent in the DISCOVERY scope with the client role set to Provider; the caller's options are
     * always used here.
     */
    override fun acceptConnection(
        agent: Agent,
        connectionOptions: ConnectionOptions
    ): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()
        val params = connectionOptions.toParams(agent, Role.Provider)

        AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "acceptConnection",
            data = params.toByteArray()
        ) { response ->
            val result = SealedResult.parseFrom(response)
            logger.info("result for acceptConnection.result: " + result)
            // This runs before the result code is checked, so the connection extension receives
            // result.data from failed responses as well.
            PlatformInitialization.getSdkExtension()?.connectionExtension?.setConnectionInfo(result.data)

            // Same completion rule as the other future-based calls: normal only on SUCCESS,
            // otherwise ServerRemoteException with the numeric result code and the server's
            // message.
            if (result.resultCode == ResultCode.SUCCESS) {
                future.complete(result)
            } else {
                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * Sends the full payload buffer including its data, unlike cancelPayload and rejectPayload.
     */
    override fun acceptPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()

        AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "acceptPayload",
            data = payload.toPayloadBuffer(agent).toByteArray()
        ) { response ->
            logger.info("result for acceptPayload.")
            val result = SealedResult.parseFrom(response)

            if (result.resultCode == ResultCode.SUCCESS) {
                future.complete(result)
            } else {
                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * Runs the blocking form of remoteRequest on the common ForkJoinPool through supplyAsync. The
     * parsed result is returned whatever its result code, so callers must check resultCode; an
     * exception thrown by the request or the parse completes the future exceptionally.
     */
    override fun authResponse(agent: Agent, isAgree: Boolean): CompletableFuture<SealedResult> {
        val params = buildAuthenticationParams(agent, isAgree)

        return CompletableFuture.supplyAsync {
            val response = AppIpc.remoteRequest(
                RequestScope.DISCOVERY,
                "authResponse",
                data = params.toByteArray()
            )
            val result = SealedResult.parseFrom(response)
            logger.info("result for authResponse.result: " + result)
            result
        }
    }

    /**
     * Uses the data-less buffer, so only type, client and id reach the service.
     */
    override fun cancelPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()

        AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "cancelPayload",
            data = payload.toPayloadBufferWithoutData(agent).toByteArray()
        ) { response ->
            logger.info("result for cancelPayload.")
            val result = SealedResult.parseFrom(response)

            if (result.resultCode == ResultCode.SUCCESS) {
                future.complete(result)
            } else {
                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * endpointId is passed as its own argument next to the serialized client, under the method
     * name "closeConnection".
     */
    override fun close(agent: Agent, endpointId: String): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()

        AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "closeConnection",
            endpointId,
            agent.getAgentClient().toByteArray()
        ) { response ->
            logger.info("result for closeConnection.")
            val result = SealedResult.parseFrom(response)

            if (result.resultCode == ResultCode.SUCCESS) {
                future.complete(result)
            } else {
                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * Registers a long-lived receiver: each response from the service arrives with a Bundle, is
     * parsed as an AgentEvent and handed to dispatch. The death callback set up here is removed
     * again by unregisterPayloadReceiver.
     */
    override fun registerPayloadReceiver(
        agent: Agent,
        receiveCallback: PayloadReceiver,
        requestCallback: PayloadRequestCallback?,
        updateCallback: PayloadTransferCallback?,
        closeConnectionCallback: AgentDisconnectedCallback?
    ) {
        val client = agent.getAgentClient()
        // When the service process dies, closeConnectionCallback receives the fixed code 20001
        // instead of an event's errorCode. Any earlier callback is unregistered first, so this
        // instance has at most one registered. With a null closeConnectionCallback, deathRecipient
        // is left unchanged.
        closeConnectionCallback?.let {
            val callback: () -> Unit = {
                closeConnectionCallback.invoke(20001)
            }
            deathRecipient?.let { previous ->
                ServerDeathRecipient.unRegisterDeathRecipientCallback(previous)
            }
            ServerDeathRecipient.registerDeathRecipientCallback(callback)
            deathRecipient = callback
        }

        AppIpc.remoteRequestWithBundleResponse(
            method = "registerPayloadReceiver",
            data = client.toByteArray()
        ) { response, bundle ->
            val receiveEvent = AgentEvent.parseFrom(response)
            dispatch(
                receiveEvent, bundle, receiveCallback,
                requestCallback, updateCallback, closeConnectionCallback
            )
            true
        }
    }

    /**
     * Like authResponse, this runs on the common pool through supplyAsync and returns the parsed
     * result without checking its result code.
     */
    override fun rejectConnection(agent: Agent): CompletableFuture<SealedResult> {
        return CompletableFuture.supplyAsync {
            val response = AppIpc.remoteRequest(
                RequestScope.DISCOVERY,
                "rejectConnection",
                data = agent.getAgentClient().toByteArray()
            )
            SealedResult.parseFrom(response)
        }
    }

    override fun rejectPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()

        AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "rejectPayload",
            data = payload.toPayloadBufferWithoutData(agent).toByteArray()
        ) { response ->
            logger.info("result for rejectPayload.")
            val result = SealedResult.parseFrom(response)

            if (result.resultCode == ResultCode.SUCCESS) {
                future.complete(result)
            } else {
                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * When the connection extension supplies connectionOptions(), those params replace the
     * caller's options entirely, including the client and its role; only otherwise are they built
     * from connectionOptions with the Seeker role.
     */
    override fun requestConnection(
        agent: Agent,
        connectionOptions: ConnectionOptions
    ): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()
        val connectParams = PlatformInitialization.getSdkExtension()?.connectionExtension?.connectionOptions()
            ?: connectionOptions.toParams(agent, Role.Seeker)

        logger.info("connectParams: ${connectParams.client}, role: ${connectParams.client.role}")

        AppIpc.remoteRequest(
            RequestScope.CONNECTION,
            "requestConnection",
            data = connectParams.toByteArray()
        ) { response ->
            logger.info("result for openConnection.")
            val result = SealedResult.parseFrom(response)

            if (result.resultCode == ResultCode.SUCCESS) {
                logger.info("result for openConnection: " + result.data)

                PlatformInitialization.getSdkExtension()?.connectionExtension?.setConnectionInfo(result.data)
                future.complete(result)
            } else if (result.resultCode == ResultCode.CANCELLED) {
                future.complete(result)
            } else {
                logger.warning("result for openConnection Failed: " + result.message)

                future.completeExceptionally(
                    ServerRemoteException(
                        result.resultCode.number,
                        result.message
                    )
                )
            }
            true
        }

        return future
    }

    /**
     * Takes one of two transport paths depending on payload type; both share the same completion
     * rule.
     */
    @Throws(RemoteException::class, IpcInterfaceNullPointException::class)
    override fun sendPayload(agent: Agent, payload: Payload): CompletableFuture<SealedResult> {
        val future = CompletableFuture<SealedResult>()

        when (payload.type) {
            // For BYTES and FILE, the content travels inside the buffer's data field.
            Payload.Type.BYTES, Payload.Type.FILE -> {
                AppIpc.remoteRequest(
                    RequestScope.CONNECTION,
                    "sendPayload",
                    data = payload.toPayloadBuffer(agent).toByteArray()
                ) { response ->
                    logger.info("result for sendPayload.")
                    val result = SealedResult.parseFrom(response)

                    if (result.resultCode == ResultCode.SUCCESS) {
                        future.complete(result)
                    } else {
                        future.completeExceptionally(
                            ServerRemoteException(
                                result.resultCode.number,
                                result.message
                            )
                        )
                    }
                    true
                }
            }
            Payload.Type.STREAM -> {
                // For STREAM, the buffer's data is empty and the descriptor goes in the Bundle
                // under the same key that toReceivePayload reads on the receiving side.
                val bundle = Bundle()
                bundle.putParcelable(
                    "parcel_file_descriptor",
                    payload.asParcelFileDescriptor()
                )

                AppIpc.remoteRequestBundle(
                    RequestScope.CONNECTION,
                    "sendPayload",
                    data = payload.toPayloadBuffer(agent).toByteArray(),
                    bundle = bundle
                ) { response ->
                    logger.info("result for STREAM.")
                    val result = SealedResult.parseFrom(response)

                    if (result.resultCode == ResultCode.SUCCESS) {
                        future.complete(result)
                    } else {
                        future.completeExceptionally(
                            ServerRemoteException(
                                result.resultCode.number,
                                result.message
                            )
                        )
                    }
                    true
                }
            }
        }

        return future
    }

    /**
     * Blocks until the parsed result is returned, with no result-code check; an
     * InvalidProtocolBufferException from parseFrom propagates to the caller.
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun startAdvertising(
        client: InternalAgentClient,
        advertisingOptions: AdvertisingOptions
    ): SealedResult {
        // The extension is looked up by the options' extensionType; a null extension field or a
        // null lookup leaves the advertising params without an extension block.
        val params = advertisingOptions.toParams(
            client,
            extension?.getDiscoveryExtension(advertisingOptions.extensionType)
        )
        logger.info("start adv :" + params.client)
        val response = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "startAdvertising",
            data = params.toByteArray()
        )
        return SealedResult.parseFrom(response)
    }

    /**
     * Mirrors startAdvertising: the extension is looked up by extensionType, the params are sent
     * in the DISCOVERY scope, and the parsed result is returned unchecked.
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun startDiscovery(
        client: InternalAgentClient,
        discoveryOptions: DiscoveryOptions
    ): SealedResult {
        logger.info("extensionType=" + discoveryOptions.extensionType)
        val params = discoveryOptions.toParams(
            client,
            extension?.getDiscoveryExtension(discoveryOptions.extensionType)
        )
        logger.info("start disc :" + params.client)
        val response = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "startDiscovery",
            data = params.toByteArray()
        )
        return SealedResult.parseFrom(response)
    }

    /**
     * Sends only the serialized client and returns the parsed result without checking its code.
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun stopAdvertising(client: InternalAgentClient): SealedResult {
        val response = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "stopAdvertising",
            data = client.toByteArray()
        )
        return SealedResult.parseFrom(response)
    }

    /**
     * Sends only the serialized client, as stopAdvertising does, under the method name
     * "stopDiscovery".
     */
    @Throws(InvalidProtocolBufferException::class)
    override fun stopDiscovery(client: InternalAgentClient): SealedResult {
        val response = AppIpc.remoteRequest(
            RequestScope.DISCOVERY,
            "stopDiscovery",
            data = client.toByteArray()
        )
        return SealedResult.parseFrom(response)
    }

    /**
     * Builds the complete buffer that sendPayload and acceptPayload send; unlike the other
     * conversions it is not private.
     */
    fun Payload.toPayloadBuffer(
        agent: Agent
    ): InternalPayloadBuffer {
        val payloadType = this.type
        val builder = InternalPayloadBuffer.newBuilder()
            .setType(ConnectionClientsImplKt.toInternalType(payloadType))
            .setClient(agent.getAgentClient())
            .setId(this.id)

        var data: ByteString
        // An exception thrown while reading the payload content is logged and replaced by empty
        // data, so the request is still sent, with empty data, rather than failing here.
        try {
            data = when (payloadType) {
                Payload.Type.BYTES -> {
                    ByteString.copyFrom(this.asBytes())
                }
                Payload.Type.FILE -> {
                    ByteString.copyFromUtf8(this.asUri().toString())
                }
                // Empty, because stream content travels as a descriptor in a Bundle, not in the
                // buffer.
                Payload.Type.STREAM -> {
                    ByteString.empty()
                }
            }
        } catch (e: Exception) {
            logger.warning("Convert payload exception: $e")
            data = ByteString.empty()
        }

        builder.setData(data)

        return builder.build()
    }

    /**
     * Unregisters on the remote side first, then drops the local death callback; clearing the
     * field keeps the next registerPayloadReceiver from trying to unregister a callback that is
     * already gone.
     */
    override fun unregisterPayloadReceiver(agent: Agent) {
        AppIpc.remoteRequest(
            method = "unregisterPayloadReceiver",
            data = agent.getAgentClient().toByteArray()
        )

        deathRecipient?.let {
            ServerDeathRecipient.unRegisterDeathRecipientCallback(it)
        }
        deathRecipient = null
    }
}
