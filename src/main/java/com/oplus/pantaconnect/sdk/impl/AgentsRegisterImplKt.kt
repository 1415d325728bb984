/*
 * Connects incoming intents to app callbacks. The attach functions read a serialized AgentEvent
 * from an intent extra, check that it belongs to the caller's channel, and dispatch it by type to
 * a ConnectionCallback or DiscoveryCallback. Each event becomes an AgentImpl that holds one
 * RemoteConnectionImpl for the event's connection id. The file also creates the AgentsRegister and
 * builds minimal client messages.
 */
@file:JvmName("AgentsRegisterImplKt")

package com.oplus.pantaconnect.sdk.impl

import android.content.Intent
import android.os.Process
import com.oplus.pantaconnect.agents.AgentEvent
import com.oplus.pantaconnect.agents.InternalAgentClient
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.PlatformInitialization
import com.oplus.pantaconnect.sdk.connection.ConnectionCallback
import com.oplus.pantaconnect.sdk.discovery.DiscoveryCallback
import com.oplus.pantaconnect.sdk.exception.CallbackFunctionNotFoundException
import com.oplus.pantaconnect.sdk.logger.SdkLogger

/**
 * AgentsRegisterImpl
 *
 * 注册本地本应用内 Agent
 */
internal fun getAgentRegister(): AgentsRegister = AgentsRegisterImpl()

/**
 * Only AGENT_CONNECTED and EXTENSION_EVENT reach the callback; for extensions, the args go out as
 * raw bytes next to the extension type.
 */
internal fun handleEvents(callback: ConnectionCallback, event: AgentEvent) {
	val agent = buildAgent(event.client, event)
	val logger = SdkLogger.getDefault("ConnectionCallback")
	logger.info("receive agent event: ${event.type}")
	when (event.type) {
		AgentEvent.EventType.AGENT_CONNECTED -> callback.onAgentConnected(agent)
		AgentEvent.EventType.EXTENSION_EVENT -> callback.onConnectionEvent(agent, event.extension.type, event.extension.args.toByteArray())
		else -> logger.warning("ignore the event(${event.type})")
	}
}

/**
 * Returns success(true) only after an event was dispatched. A missing extra or a channel mismatch
 * yields CallbackFunctionNotFoundException. Parse or callback exceptions are logged and returned
 * as failure.
 */
internal fun attachConnectionCallback(intent: Intent, channelName: String, callback: ConnectionCallback): Result<Boolean> {
	try {
		intent.getByteArrayExtra("startAdvertising")?.run {
			AgentEvent.parseFrom(this)
		}?.let { event ->
			if (event.client.channelName != channelName) {
				return Result.failure(CallbackFunctionNotFoundException())
			}
			handleEvents(callback, event)
		} ?: return Result.failure(CallbackFunctionNotFoundException())
		return Result.success(true)
	} catch (e: Exception) {
		SdkLogger.getDefault("ConnectionCallback").debug("attachConnectionCallback e: ${e.message}")
		return Result.failure(e)
	}
}

/**
 * AGENT_FOUND and AGENT_LOST map to their callbacks; any other type is only logged.
 */
internal fun handleEvents(callback: DiscoveryCallback, event: AgentEvent) {
	val agent = buildAgent(event.client, event)
	val logger = SdkLogger.getDefault("DiscoveryCallback")
	logger.debug("receive agent event: ${event.type}, agent: $agent")
	when (event.type) {
		AgentEvent.EventType.AGENT_FOUND -> callback.onAgentFound(agent)
		AgentEvent.EventType.AGENT_LOST -> callback.onAgentLost(agent)
		else -> logger.warning("ignore the event(${event.type})")
	}
}

/**
 * Same contract as attachConnectionCallback, but reads the startDiscovery extra.
 */
internal fun attachDiscoveryCallback(intent: Intent, channelName: String, callback: DiscoveryCallback): Result<Boolean> {
	try {
		intent.getByteArrayExtra("startDiscovery")?.run {
			AgentEvent.parseFrom(this)
		}?.let { event ->
			if (event.client.channelName != channelName) {
				return Result.failure(CallbackFunctionNotFoundException())
			}
			handleEvents(callback, event)
		} ?: return Result.failure(CallbackFunctionNotFoundException())
		return Result.success(true)
	} catch (e: Exception) {
		SdkLogger.getDefault("DiscoveryCallback").debug("attachDiscoveryCallback e: ${e.message}")
		return Result.failure(e)
	}
}

/**
 * Each agent gets a new connection built from the event's connection id, with both flags false.
 */
private fun buildAgent(client: InternalAgentClient, event: AgentEvent): Agent {
	return AgentImpl(client.agentId, client.channelName, event.displayName, extension = event.extension).also {
		it.addRemoteConnection(RemoteConnectionImpl(it, false, false, event.client.connectionId))
	}
}

/**
 * Carries only the id, pid and package, the same fields unregisterAgents sends.
 */
internal fun buildAgentClient(agentId: String): InternalAgentClient {
	return InternalAgentClient.newBuilder().let {
		it.setAgentId(agentId)
		it.setPid(Process.myPid())
		it.setPkg(PlatformInitialization.getContext().packageName)
		it.build()
	}
}
