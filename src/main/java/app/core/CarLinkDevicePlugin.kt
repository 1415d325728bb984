/*
 * Card provider that claims every pattern ("*") under a single package key and opens the device
 * details panel, using the application context, when asked to jump to a device.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication

class CarLinkDevicePlugin : BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> {
        return mapOf("com.heytap.opluscarlink" to listOf("*"))
    }

    override fun jumpToDetail(device: Device) {
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context, device)
    }

    override fun handleClick(device: Device, command: String, value: Any) {
    }

    companion object
}
