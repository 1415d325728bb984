package app.core

/**
 * Handles the quick-app card actions of the devices of some device-maker apps. [getPatterns] maps
 * an app package (or "*") to the device types (or "*") the provider takes; ControllerRegistry
 * picks the best match for a device.
 */
interface BtCardProvider {
    fun getPatterns(): Map<String, List<String>>

    fun jumpToDetail(device: Device)

    fun handleClick(device: Device, shortcutId: String, data: Any)
}
