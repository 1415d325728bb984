package app.core

/** The DevicePropProvider of devices that are not phones: they have no multi-screen state to report. */
class NoOpDevicePropSource : DevicePropProvider {
    override fun addListener(listener: DevicePropProvider.Listener) {
    }

    override fun removeListener(listener: DevicePropProvider.Listener) {
    }
}
