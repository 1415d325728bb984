package app.core

/**
 * Builds the extra fields a device panel entry carries for its device (null when there are
 * none). NoOpExtraMapProducer is the one given by the core module.
 */
interface ExtraMapProducer {
    fun buildExtraMap(device: Device): Map<String, Any>?
}
