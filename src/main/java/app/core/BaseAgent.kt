/*
 * Provides shared behaviour for app agents. The package and agent type are fixed at construction,
 * and the optional hooks default to unsupported or no-op. Device events are turned into JSON and
 * passed, with a message code and a Bundle, to the subclass's sendMessage, which is the only
 * member a subclass must supply.
 */
package app.core

import android.os.Bundle

import com.oplus.mydevices.domain.entities.device.DeviceInfoKt
import com.oplus.mydevices.domain.entities.linkage.AvailableDevice

abstract class BaseAgent(mPkg: String, private val agentType: Int) : IAppAgent {
    private val packageName: String = mPkg

    override fun getPackage(): String = packageName

    fun getAgentType(): Int = agentType

    override fun isSupported(): Boolean = false

    override fun handleParams(params: Bundle): Bundle? = null

    override fun clear() {}

    /**
     * Notify device event.
     * @param eventType event type
     */
    override fun notifyDeviceEvent(eventType: Int, list: List<Device>) {
        // Each device is converted to a model and then to JSON on its own, so a failed conversion
        // is logged and skipped instead of dropping the whole event. An empty input list still
        // sends an event, with an empty event_value list.
        val jsonList = ArrayList<String>()
        list.forEach {
            try {
                val deviceInfoModel = DeviceInfoKt.toDeviceModel(it)
                val json = JsonUtils.toJson2(deviceInfoModel)
                if (json != null) {
                    jsonList.add(json)
                } else {
                    Logger2.forest.logWithTag(
                        TAG,
                        "Convert to json error"
                    )
                }
            } catch (e: Exception) {
                Logger2.forest.warnWithTag(TAG, "")
            }
        }
        val bundle = Bundle().apply {
            putInt("event_type", eventType)
            putStringArrayList("event_value", jsonList)
        }
        Logger2.forest.debugWithTag(
            TAG,
            "notify device event $eventType, ${jsonList.size}"
        )
        // Both keys, event_type and event_value, travel together under message code 131073.
        sendMessage(131073, bundle)
    }

    /**
     * Notify available device state.
     */
    override fun notifyAvailableDevice(availableDevice: AvailableDevice) {
        // Serialisation and sending share one try block, so an exception from either is logged and
        // the message is not sent again.
        try {
            val bundle = Bundle().apply {
                putString("available_device", JsonUtils.toJson2(availableDevice))
            }
            Logger2.forest.debugWithTag(
                TAG,
                "notifyAvailableDevice=$availableDevice"
            )
            sendMessage(131082, bundle)
        } catch (e: Exception) {
            Logger2.forest.logWithTag(
                TAG,
                "notifyAvailableDevice error. ${e.message}"
            )
        }
    }

    abstract fun sendMessage(what: Int, bundle: Bundle?): Bundle?

    companion object {
        private const val TAG = "BaseAgent"
    }
}
