/*
 * Builds InternalAgentClient messages that describe an agent in this app's process and sends them
 * to the remote side through AppIpc. Package, pid and the app's label come from the platform
 * context. Registration sends the full client with channel and role, and passes the caller's
 * callback to the request. Unregistration sends only the id, pid and package, with no callback.
 * buildInternalAgentClient builds the same message as registration but does not send it.
 */
package com.oplus.pantaconnect.sdk.impl

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import com.oplus.pantaconnect.agents.InternalAgentClient
import com.oplus.pantaconnect.agents.Role
import com.oplus.pantaconnect.sdk.PlatformInitialization
import com.oplus.pantaconnect.sdk.ipc.AppIpc
import com.oplus.pantaconnect.sdk.logger.SdkLogger

internal class AgentsRegisterImpl : AgentsRegister {
	private val logger = SdkLogger.getDefault("AgentsRegisterImpl")

	/**
	 * Read once at construction, so PlatformInitialization must be set up before an instance is
	 * made.
	 */
	private val context = PlatformInitialization.getContext()

	/**
	 * Recomputed on each read; falls back to an empty label when the package lookup throws
	 * NameNotFoundException.
	 */
	internal val localAppName: String
		get() = try {
			context.packageManager.let { pm ->
				pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())).let { appInfo ->
					pm.getApplicationLabel(appInfo).toString()
				}
			}
		} catch (e: PackageManager.NameNotFoundException) {
			logger.error("get app name error, ${e.message}")
			""
		}

	private val packageName: String
		get() = context.packageName

	override fun buildInternalAgentClient(agentId: String, channelName: String, role: Role): InternalAgentClient {
		return InternalAgentClient.newBuilder()
			.setAgentId(agentId)
			.setPkg(packageName)
			.setPid(Process.myPid())
			.setChannelName(channelName)
			.setAppName(localAppName)
			.setRole(role)
			.build()
	}

	override fun registerAgents(agentId: String, channelName: String, role: Role, callback: (AsyncResponse?) -> Unit): InternalAgentClient {
		return InternalAgentClient.newBuilder()
			.setAgentId(agentId)
			.setPkg(packageName)
			.setPid(Process.myPid())
			.setChannelName(channelName)
			.setAppName(localAppName)
			.setRole(role)
			.build().also {
				logger.info("register agents: $it")
				// The serialized client is the request payload, and the same client is returned to
				// the caller.
				AppIpc.remoteRequest(null, "registerAgents", null, it.toByteArray(), callback)
			}
	}

	override fun unregisterAgents(agentId: String): InternalAgentClient {
		logger.info("unregister agents: $agentId")
		return InternalAgentClient.newBuilder()
			.setAgentId(agentId)
			.setPid(Process.myPid())
			.setPkg(packageName)
			.build().also {
				AppIpc.remoteRequest(null, "unregisterAgents", null, it.toByteArray(), null)
			}
	}
}
