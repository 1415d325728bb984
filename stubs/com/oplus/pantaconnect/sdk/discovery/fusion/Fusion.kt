// Stand-in for the PantaConnect SDK's fusion discovery (FusionService and its options, filter and results).
// This device has no PantaConnect service: a registered listener is kept and hears only of the services the discovery
// reports through serviceFound.
package com.oplus.pantaconnect.sdk.discovery.fusion

import android.bluetooth.le.ScanFilter
import com.oplus.pantaconnect.agents.StrategyType
import com.oplus.pantaconnect.fusionservice.FusionWakeupParams
import java.util.concurrent.ConcurrentHashMap

enum class DiscoveryFilterType {
    DISCOVERY_FILTER_TYPE_LE_SCAN
}

data class DiscoveryFilter(val type: DiscoveryFilterType, val scanFilters: List<ScanFilter>)

data class FusionDiscoveryOptions(
    val strategy: StrategyType,
    val wakeupParams: FusionWakeupParams? = null,
    val discoveryFilter: DiscoveryFilter? = null,
    val minRssi: Int = 0
)

data class ServiceInfo(val serviceData: ByteArray)

data class TerminalInfo(val deviceAddress: String?, val deviceName: String?, val rssi: String?)

data class ServiceNode(val serviceInfo: ServiceInfo, val terminalInfo: TerminalInfo?)

interface ServiceListener {
    fun onServiceFound(node: ServiceNode)
}

class FusionService private constructor() {
    fun registerServiceListener(serviceId: String, options: FusionDiscoveryOptions, listener: ServiceListener) {
        listeners[serviceId] = options to listener
    }

    companion object {
        // The discovery runs in the PantaConnect service, one for all of the process's clients.
        private val listeners = ConcurrentHashMap<String, Pair<FusionDiscoveryOptions, ServiceListener>>()

        @JvmStatic
        fun create(): FusionService = FusionService()

        /** What the discovery calls when it finds [node] for [serviceId]: the listener registered for it is told. */
        @JvmStatic
        fun serviceFound(serviceId: String, node: ServiceNode) {
            listeners[serviceId]?.second?.onServiceFound(node)
        }
    }
}
