package app.core

import com.heytap.mydevices.common.BaseApplication

/**
 * The card provider of the Bluetooth devices that no maker app serves ("bt-device"): its "*"/"*"
 * pattern is the last one ControllerRegistry tries, so it takes every device the other providers
 * leave. It opens the device's details panel; commands are ignored.
 */
class ReceiverHandler : BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> = mapOf("*" to listOf("*"))

    override fun jumpToDetail(device: Device) {
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context, device)
    }

    override fun handleClick(device: Device, shortcutId: String, data: Any) {}
}
