package app.core

import android.content.Context
import com.heytap.connect.TapConnectClient
import com.heytap.connect.api.message.JsonSerializer
import com.heytap.connect_dns.impl.DeviceInfo
import com.heytap.connect_dns.impl.SharedPreferenceKV

/**
 * Starts the Builder of a long-connection client for [clientId] on this device: the device's
 * information, a JSON parser and a key-value store kept in the app's preferences.
 */
object ClientBuilder {
    @JvmStatic
    fun create(context: Context, clientId: String): TapConnectClient.Builder {
        val deviceInfo = DeviceInfo(context)
        return TapConnectClient.Builder()
            .clientId(clientId)
            .deviceInfo(deviceInfo)
            .option(DeviceInfo::class.java, deviceInfo)
            .option(JsonSerializer::class.java, JsonSerializer.create())
            .option(KeyValueStore::class.java, SharedPreferenceKV(context))
    }
}
