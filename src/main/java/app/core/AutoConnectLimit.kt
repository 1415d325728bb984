package app.core

/**
 * Decides whether a headset may be connected automatically now, and keeps the devices that the
 * user took out of automatic connection.
 */
interface AutoConnectLimit {
    fun init()

    fun isConnectionLimited(device: Device): Boolean

    fun addToBlackList(deviceId: String)
}
