package app.core

/**
 * The answer of a synergy device service to a device-list query: the devices, or the error code
 * and message that ended the query.
 */
interface DeviceListCallback {
    fun onResult(deviceList: List<SynergyDeviceInfo>)
    fun onError(code: Int, message: String)
}
