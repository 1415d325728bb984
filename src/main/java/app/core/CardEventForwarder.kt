/*
 * Forwards card events for a device to a QuickAppCardDispatcher, keyed by the device's myDeviceId,
 * with any click value passed on as its string form.
 */
package app.core

class CardEventForwarder(
    private val cardEventDispatcher: QuickAppCardDispatcher,
) : BtCardProvider {
    /**
     * The wildcard "*" is paired with each of the two listed package names.
     */
    override fun getPatterns(): Map<String, List<String>> {
        return mapOf(
            "com.oplus.linker" to listOf("*"),
            "com.oplus.padconnect" to listOf("*"),
        )
    }

    override fun jumpToDetail(device: Device) {
        cardEventDispatcher.dispatchOpJump(device.myDeviceId)
    }

    override fun handleClick(device: Device, command: String, value: Any) {
        cardEventDispatcher.dispatchOpCtrl(
            device.myDeviceId,
            command,
            value.toString(),
        )
    }

    companion object
}
