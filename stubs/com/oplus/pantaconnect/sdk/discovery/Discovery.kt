// Stand-in for the PantaConnect SDK's discovery API: advertising and discovery options, the host's discovery
// extension and the discovery callback.
package com.oplus.pantaconnect.sdk.discovery

import com.google.protobuf.ByteString
import com.oplus.pantaconnect.agents.DiscoverableDeviceLevel
import com.oplus.pantaconnect.sdk.Agent
import com.oplus.pantaconnect.sdk.WakeupArgs

enum class DiscoverableLevel {
    ALL,
    SAME_ACCOUNT
}

fun DiscoverableLevel.toInternalDiscoverableDeviceLevel(): DiscoverableDeviceLevel = when (this) {
    DiscoverableLevel.ALL -> DiscoverableDeviceLevel.ALL
    DiscoverableLevel.SAME_ACCOUNT -> DiscoverableDeviceLevel.SAME_ACCOUNT
}

data class AdvertisingOptions(
    val strategy: DiscoveryStrategy,
    val discoverableDeviceLevel: DiscoverableLevel = DiscoverableLevel.ALL,
    val wakeup: WakeupArgs? = null,
    val extensionType: String? = null
)

data class DiscoveryOptions(
    val strategy: DiscoveryStrategy,
    val wakeup: WakeupArgs? = null,
    val extensionType: String? = null
)

interface DiscoveryExtension {
    val type: String

    fun advertisingOptions(channelName: String): ByteString

    fun discoveryOptions(channelName: String): ByteString
}

interface DiscoveryCallback {
    fun onAgentFound(agent: Agent)

    fun onAgentLost(agent: Agent)
}
