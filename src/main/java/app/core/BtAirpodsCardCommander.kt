package app.core

import com.heytap.mydevices.common.BaseApplication
import org.json.JSONObject

/**
 * 蓝牙 AirPods 设备命令执行器
 *
 * 负责处理 AirPods 设备卡片的命令执行和详情面板跳转。
 *
 * @property cardEventDispatcher 卡片事件分发器，用于发送广播
 */
class BtAirpodsCardCommander(
    private val cardEventDispatcher: QuickAppCardDispatcher,
) : BtCardProvider {

    companion object {
        /**
         * AirPods 设备类型
         */
        @JvmField
        val AIRPODS_TYPE: String = "BT_AIRPODS"
    }

    /**
     * 获取命令目标包名和允许的设备类型映射
     */
    override fun getPatterns(): Map<String, List<String>> {
        // Only the package "com.heytap.mydevices" is mapped, and it allows only AIRPODS_TYPE.
        return mapOf(
            "com.heytap.mydevices" to listOf(AIRPODS_TYPE),
        )
    }

    /**
     * 打开 AirPods 设备详情面板
     */
    override fun jumpToDetail(device: Device) {
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(BaseApplication.context, device)
    }

    /**
     * 执行 AirPods 命令
     *
     * 构造包含命令字串和设备信息的 JSON 并通过广播发送。
     *
     * @param device 目标设备
     * @param command 命令字串
     * @param value 命令参数
     */
    override fun handleClick(device: Device, command: String, value: Any) {
        val jsonString = buildCommandJson(device, command)
        // The broadcast payload is exactly the JSON string from buildCommandJson, sent with the
        // application context rather than a caller-supplied one.
        cardEventDispatcher.sendIotBroadcast(
            "com.heytap.mydevices.setgate",
            "com.heytap.mydevices",
            jsonString,
            BaseApplication.context,
        )
    }

    /**
     * 构造命令 JSON 广播数据
     *
     * 格式: {"type":"命令字串","mac":"设备mac","product_name":"设备名","product_id":"产品ID"}
     *
     * @param device 目标设备
     * @param type 命令字串
     * @return 广播 JSON 字串
     */
    fun buildCommandJson(device: Device, type: String): String {
        val obj: JSONObject = JSONObject()
        obj.put("type", type)
        // org.json's put with a null value removes the key, so if a device field is null the
        // payload has fewer than four keys.
        obj.put("mac", device.macAddress)
        obj.put("product_name", device.deviceName)
        obj.put("product_id", device.deviceProductId)
        return obj.toString()
    }
}
