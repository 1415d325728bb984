/*
 * Serves the remote method op_synergy_manage by dispatching on params to the scanner. ctrl_device
 * passes the device id, property id and value JSON. to_detail_panel passes the device id.
 * notify_home_state parses args as a JSON list of device ids and passes it with the show flag.
 * Missing bundle keys become empty strings or false, unknown params do nothing, and every call
 * returns an empty string.
 */
package app.core

import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class SynergyManageHandler(private val scanner: OpScanner) : RemoteProcessor {

    override fun getMethodName(): String {
        return "op_synergy_manage"
    }

    override fun process(
        params: String,
        args: String,
        bundle: Bundle?,
        pid: Int
    ): String {
        when (params) {
            "ctrl_device" -> {
                //对设备进行控制
                val deviceId = bundle?.getString("key_device_id", "") ?: ""
                val deviceProp = bundle?.getString("key_property_id", "") ?: ""
                // No default is given here, so a missing key_value comes back null and becomes an
                // empty string.
                val dataJson = bundle?.getString("key_value") ?: ""
                scanner.ctrlDevice(deviceId, deviceProp, dataJson)
            }

            "to_detail_panel" -> {
                //跳转到详情页
                val deviceId = bundle?.getString("key_device_id", "") ?: ""
                scanner.toDetailPanel(deviceId)
            }

            "notify_home_state" -> {
                val isShow = bundle?.getBoolean("key_is_show", false) ?: false
                // Blank args or JSON that fails to parse skips setDevicesRestricted entirely; e.g.
                // args ["a","b"] passes the list [a, b].
                val deviceIdList: List<String>? = if (args.isNotBlank()) {
                    try {
                        GsonBuilder().setObjectToNumberStrategy(
                            ToNumberPolicy.LONG_OR_DOUBLE
                        ).create().fromJson(
                            args,
                            object : TypeToken<List<String>>() {}.type
                        )
                    } catch (e: Exception) {
                        Logger2.logger.logException(e)
                        null
                    }
                } else {
                    null
                }
                if (deviceIdList != null) {
                    scanner.setDevicesRestricted(isShow, deviceIdList)
                }
            }
        }
        return ""
    }
}
