package app.core

/**
 * What the device cache tells its listeners when a stored device is added, removed or changes.
 * Every change ends with onDeviceChanged; a listener overrides the callbacks it needs.
 */
interface DeviceListener {
    fun onDeviceAdded(device: Device) {
    }

    fun onDeviceRemoved(device: Device) {
    }

    fun onDeviceChanged(device: Device) {
    }

    fun onDeviceStatusChanged(device: Device) {
    }

    fun onHeadsetUsingChanged(device: Device) {
    }

    /**
     * The device's feature bits changed.
     */
    fun onDeviceReplaced(oldItem: Device, newItem: Device) {
    }

    /**
     * Status data, card data or TSL items changed.
     */
    fun onDeviceDataChanged(device: Device) {
    }

    fun onDeviceIconChanged(oldItem: Device, newItem: Device) {
    }

    fun onDeviceConnectChanged(device: Device) {
    }
}
