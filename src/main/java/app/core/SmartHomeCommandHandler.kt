/*
 * Handles remote calls named by getMethodName, dispatching on params to one SmartHomeScanner
 * setter and parsing args as needed. It always returns an empty string, and an unknown params
 * value does nothing.
 */
package app.core

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SmartHomeCommandHandler(private val smartHomeScanner: SmartHomeScanner) : RemoteProcessor {

    override fun getMethodName(): String = "smart_home_manage"

    override fun process(params: String, args: String, bundle: Bundle?, pid: Int): String {
        when (params) {
            "device_loading" -> {
                // args must be a JSON array of strings for Gson to read it as a List of String.
                smartHomeScanner.setIpList(Gson().fromJson(args, object : TypeToken<List<String>>() {}.type))
            }
            "remove_rename" -> {
                val parts = args.split("|")
                // Exactly one "|" is required; "a|b|c" splits into three parts and returns without
                // calling the scanner.
                if (parts.size != 2) return ""
                smartHomeScanner.setGslbValue(parts.first(), parts.last())
            }
            "remove_device" -> smartHomeScanner.setDomain(args)
            "update_device" -> smartHomeScanner.setUrl(args)
            "update_devices" -> smartHomeScanner.setResultIps(Gson().fromJson(args, object : TypeToken<List<String>>() {}.type))
            "devices_clear" -> smartHomeScanner.isNeedUse()
        }
        return ""
    }
}
