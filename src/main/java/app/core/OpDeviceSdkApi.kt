package app.core

/**
 * Requests from the card UI to the synergy-device side (OpDeviceSdkProxy sends them over IPC).
 */
interface OpDeviceSdkApi {

    /** Tells whether the device center is showing, with the ids of the devices on it. */
    fun notifyDeviceCenterState(isShow: Boolean, deviceIds: List<String>)

    /** Opens the device's detail panel. */
    fun toDetailPanel(deviceId: String)

    /** Sets [propertyId] of the device to [value]. */
    fun ctrlDevice(deviceId: String, propertyId: String, value: String)
}
