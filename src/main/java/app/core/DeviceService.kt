package app.core

/**
 * Operations on one device through the channel its source offers (Bluetooth profile, the device
 * app's provider, the synergy scanner). DeviceServiceFactory picks the service for a device.
 */
interface DeviceService {
    fun connect(): Boolean

    fun disconnect(): Boolean

    /**
     * The result string of the deletion, as the source reports it.
     */
    fun delete(): String

    /**
     * Card show/hide and call events for the device; a service whose device takes no events
     * ignores them.
     */
    fun notifyEvent(code: Int) {
    }

    companion object {
        /**
         * The answer of a service whose device cannot be connected from here.
         */
        fun connect(service: DeviceService): Boolean = false

        /**
         * The answer of a service whose device cannot be disconnected from here.
         */
        fun disconnect(service: DeviceService): Boolean = false
    }
}
