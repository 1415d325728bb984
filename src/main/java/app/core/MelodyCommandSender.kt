/*
 * Sends quick-control button presses from a card to the com.oplus.melody package as a broadcast,
 * and opens the device details panel for a card tap. handleClick turns the device and command into
 * a JSON string and passes it, with a fixed action and target package, to the injected dispatcher.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication
import org.json.JSONObject

/**
 * 耳机设备适配器
 * 通过广播把万能卡片中快捷控制按钮的指令发送给 com.oplus.melody
 */
class MelodyCommandSender(
    private val cardEventDispatcher: QuickAppCardDispatcher
):BtCardProvider {

    companion object {
    }

    // 构建命令 JSON 数据
    private fun buildCommandJson(device: Device, state: String): String {
        val json = JSONObject()
        // The command goes under "type"; the MAC, name and product id identify the device to the
        // receiver.
        json.put("type", state)
        json.put("mac", device.macAddress)
        json.put("product_name", device.deviceName)
        json.put("product_id", device.deviceProductId)
        return json.toString()
    }

    override fun getPatterns(): Map<String, List<String>> {
        // 包名 com.oplus.melody 对应通配符 *
        val map = "com.oplus.melody" to listOf("*")
        // A one-entry map: the wildcard is the only pattern for this package.
        return mapOf<String, List<String>>(map)
    }

    override fun jumpToDetail(
        device: Device
    ) {
        val context = BaseApplication.context
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(context, device)
    }

    override fun handleClick(
        device: Device,
        command: String,
        value: Any
    ) {
        val action = "com.oplus.melody.setgate"
        val targetPkg = "com.oplus.melody"
        val extraJson = buildCommandJson(device, command)
        // The payload is a JSON string, so the receiver must parse it to read its fields.
        cardEventDispatcher.sendIotBroadcast(action, targetPkg, extraJson, BaseApplication.context )
    }

}
