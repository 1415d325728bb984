package app.core

/**
 * The scanner of synergy devices (OPSynergyScannerImpl): besides scanning, it forwards the card
 * UI's requests for those devices to the synergy service.
 */
interface OpScanner : DeviceScanner {

    /** Marks [deviceIds] restricted or not at the synergy service. */
    fun setDevicesRestricted(restricted: Boolean, deviceIds: List<String>)

    /** Deletes [device] at the synergy service and returns its result (ResultFactory JSON). */
    fun delete(device: Device): String

    fun toDetailPanel(deviceId: String)

    fun ctrlDevice(deviceId: String, propertyId: String, value: String)

    /** Loads the synergy device list again. */
    fun refreshOpDeviceList()
}
