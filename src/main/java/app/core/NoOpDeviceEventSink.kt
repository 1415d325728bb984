package app.core

/** The core module's DeviceEventSink: a device panel entry carries no extra fields. */
class NoOpDeviceEventSink : DeviceEventSink {
    override fun buildExtraMap(device: Device): Map<String, Any>? = null
}
