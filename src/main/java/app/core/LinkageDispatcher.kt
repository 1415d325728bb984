package app.core

/**
 * Tells the device apps' providers about linkage events and bound-device changes
 * (LinkageEventDispatcher sends them).
 */
interface LinkageDispatcher {

    /** A linkage event of [eventType] for [device]. */
    fun notifyLinkageEvent(eventType: Int, device: Device)

    /** The bound devices [pairedDeviceIds] were added, removed or updated ([eventType]). */
    fun notifyBoundDeviceChange(eventType: Int, pairedDeviceIds: List<String>)
}
