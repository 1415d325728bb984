/*
 * Fans each DeviceListener callback out to a list of listeners that the implementer supplies. The
 * host is itself a DeviceListener, so a store can call its own callbacks to notify everyone.
 * addListener and removeListener only edit that list.
 */
package app.core

/**
 * Holds the device listeners of a device store and hands each device event to all of them, in
 * the order they were added.
 */
interface DeviceListenerHost : DeviceListener {
    /**
     * Duplicates are not checked, so a listener added twice gets every event twice, and
     * removeListener drops only its first entry.
     */
    val listeners: MutableList<DeviceListener>

    fun addListener(listener: DeviceListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DeviceListener) {
        listeners.remove(listener)
    }

    override fun onDeviceAdded(device: Device) = listeners.forEach { it.onDeviceAdded(device) }

    override fun onDeviceRemoved(device: Device) = listeners.forEach { it.onDeviceRemoved(device) }

    override fun onDeviceChanged(device: Device) = listeners.forEach { it.onDeviceChanged(device) }

    override fun onDeviceStatusChanged(device: Device) = listeners.forEach { it.onDeviceStatusChanged(device) }

    override fun onHeadsetUsingChanged(device: Device) = listeners.forEach { it.onHeadsetUsingChanged(device) }

    override fun onDeviceReplaced(oldItem: Device, newItem: Device) =
        listeners.forEach { it.onDeviceReplaced(oldItem, newItem) }

    override fun onDeviceDataChanged(device: Device) = listeners.forEach { it.onDeviceDataChanged(device) }

    override fun onDeviceIconChanged(oldItem: Device, newItem: Device) =
        listeners.forEach { it.onDeviceIconChanged(oldItem, newItem) }

    override fun onDeviceConnectChanged(device: Device) = listeners.forEach { it.onDeviceConnectChanged(device) }
}
