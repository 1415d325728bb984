/*
 * Card provider that registers the com.oplus.ipemanager package with a single "*" pattern, opens
 * the device detail panel through the application context, and ignores clicks.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication

class IpeDeviceControl : BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> =
        mapOf("com.oplus.ipemanager" to listOf("*"))

    override fun jumpToDetail(device: Device) {
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context, device)
    }

    override fun handleClick(device: Device, command: String, value: Any) {}

    companion object
}
