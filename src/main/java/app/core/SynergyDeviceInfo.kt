package app.core

/**
 * A synergy device (pad, PC, TV, car ...) as the synergy device service reports it. The ints
 * are the service's codes: connectState 1 discovered, 2 connected, 3 coordinated, 0 otherwise.
 */
data class SynergyDeviceInfo(
    var id: String = "",
    var name: String = "",
    var icon: String = "",
    var mac: String = "",
    var productId: String = "",
    var modelId: String = "",
    var packageName: String = "",
    var feature: Int = 0,
    var connectState: Int = 0,
    var coordinationState: Int = 0,
    var deviceType: Int = 0,
    var tvProtocolType: Int = 0,
    var properties: ArrayList<DeviceProperty>? = null,
    var wlanMac: String? = null,
    var p2pMac: String? = null,
    var btMac: String? = null,
    var wlanIp: String? = null,
    var leId: String? = null,
    var oafId: String? = null
) {
    /**
     * For logs: leaves out the ids and addresses.
     */
    fun summary(): String =
        "SynergyDeviceInfo(name=$name, deviceType=$deviceType, connectState=$connectState, " +
            "coordinationState=$coordinationState, feature=$feature)"
}
