package app.core

/**
 * The stored devices as the device manager and the card sources use them, over a DevicesStore.
 */
class DeviceLocalDao(private val store: DevicesStore) {

    fun getDevices(): List<Device> = store.getAllDevices()

    fun getAllDevices(): List<Device> = store.getAllDevices()

    fun getDevice(deviceId: String): Device? = store.queryDevice(deviceId)

    fun addDevice(device: Device): Boolean = store.addDevice(device)

    fun updateDevice(device: Device): Boolean = store.saveDevice(device)

    /**
     * Writes the new online state into the stored copy and tells the connect-state observers.
     * An id with no stored device changes nothing.
     */
    fun updateConnectState(deviceId: String, online: Boolean) {
        val device = store.queryDevice(deviceId) ?: return
        if (online) {
            device.setConnected()
        } else {
            device.setDisconnected()
        }
        store.saveDevice(device)
        store.updateConnectionState(device)
    }

    fun removeDevice(deviceId: String): Boolean = store.remove(deviceId)

    fun addListener(listener: DeviceManager.Listener) {
        store.registerObserver(listener)
    }
}
