package app.core

/** Deletes a Bluetooth device through the core: unpairs it and drops its card. */
interface BlueToothProxy2 {
    /** The core's reply as JSON, or null when there was none. */
    suspend fun deleteDevice(deviceId: String): String?
}
