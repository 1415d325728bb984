package app.core

/** The core module's ExtraMapProducer: a device panel entry carries no extra fields. */
class NoOpExtraMapProducer : ExtraMapProducer {
    override fun buildExtraMap(device: Device): Map<String, Any>? = null
}
