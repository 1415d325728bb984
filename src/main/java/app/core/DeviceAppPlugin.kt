package app.core

import com.heytap.mydevices.common.BaseApplication

/**
 * Card provider of the device app: maps the package allowed to show cards to its device list
 * and opens the details panel of a device.
 */
class DeviceAppPlugin : BtCardProvider {
    /**
     * Only one package is mapped, and its device list holds the single entry "*".
     */
    override fun getPatterns() = mapOf(
        "com.example.deviceapp" to listOf("*"))
    override fun jumpToDetail(device: Device) {
        // The application context is used, so this does not depend on any activity.
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context,device)
    }

    override fun handleClick(
        device: Device,
        command: String, // Command
        value: Any // command value
    ) {
        // Commands are not handled.
    }

}
