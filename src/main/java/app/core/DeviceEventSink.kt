package app.core

/**
 * Builds the extra fields a device panel entry carries for its device (null when there are
 * none). NoOpDeviceEventSink is the one given by the core module.
 */
interface DeviceEventSink {
    fun buildExtraMap(device: Device): Map<String, Any>?
}
