package app.core

/** Deletes a Bluetooth device through the core: unpairs it and drops its card. */
interface BlueToothProxyApi {
    /** The core's reply as JSON, or null when there was none. */
    suspend fun deleteDevice(deviceId: String): String?
}
