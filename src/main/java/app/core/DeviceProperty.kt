package app.core

/**
 * One property of a synergy device as the device service reports it: its id (read as [key] by the
 * TSL mapping) and its value.
 */
data class DeviceProperty(
    val propertyId: String,
    val value: String?
) {
    val key: String
        get() = propertyId
}
