/*
 * Card provider that registers the com.heytap.smarthome package with a single "*" pattern and
 * sends each action to the injected QuickAppCardDispatcher after logging it. Detail requests send
 * the device's detail URI for the device-center host, and clicks send a control request.
 */
package app.core

import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec

class SmartHomeDeviceControl(private val cardEventDispatcher: QuickAppCardDispatcher) : BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> =
        mapOf("com.heytap.smarthome" to listOf("*"))

    override fun jumpToDetail(device: Device) {
        Logger2.forest.debug("SmartHomeDeviceControl", "jumpDeviceDetail $device")
        cardEventDispatcher.dispatchHeyThingsJump(device.deviceDetailUri, CardHost.DEVICE_CENTER)
    }

    override fun handleClick(device: Device, command: String, value: Any) {
        Logger2.forest.debug("SmartHomeDeviceControl", "ctrlDevice ${device.myDeviceId} $command $value")
        // The device id, product id, command and value pass through unchanged, and the card size
        // is always MEDIUM.
        cardEventDispatcher.dispatchSmartHomeCtrl(
            device.myDeviceId, device.deviceProductId, command,
            CardSpec.MEDIUM, value
        )
    }

    companion object
}
