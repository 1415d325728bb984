/*
 * Keeps an in-memory map of devices by id and calls the DeviceListenerHost callbacks when an entry
 * is added, changed, removed or partly updated. Writers take a per-id lock from getLock. Work on
 * one id runs one call at a time, while different ids proceed in parallel. The locks are reentrant
 * monitors, so updateDevice can call addDevice or refreshDevice while it already holds the same
 * lock. updateDevice decides between adding and refreshing, and stampTimes keeps each id's
 * creation time across replacements.
 */
package app.core

import app.core.Logger2.Companion.logger
import com.heytap.mydevices.core.bluetooth.OplusBluetoothAdapterWrapper
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DeviceCache : DeviceListenerHost {
    /**
     * Copy-on-write, so iterating listeners sees a fixed snapshot even if listeners are added or
     * removed at the same time.
     */
    override val listeners = CopyOnWriteArrayList<DeviceListener>()

    private val devicesById = ConcurrentHashMap<String, Device>()

    /**
     * Runs under the per-id lock. onDeviceAdded fires only when the id had no entry, and
     * onDeviceChanged always fires.
     */
    fun addDevice(device: Device) {
        synchronized(getLock(device.myDeviceId)) {
            logger.debugWithTag(TAG, "add device = $device")
            // stampTimes must run before the put, since it reads the entry being replaced to keep
            // its creation time.
            stampTimes(device)
            val oldDevice = devicesById[device.myDeviceId]
            devicesById[device.myDeviceId] = device

            if (oldDevice == null) {
                onDeviceAdded(device)
            }
            onDeviceChanged(device)
        }
    }

    fun removeDevice(deviceId: String) {
        synchronized(getLock(deviceId)) {
            logger.debugWithTag(TAG, "remove deviceId = $deviceId")
            // Removing an id that is not stored fires no callback.
            devicesById.remove(deviceId)?.let {
                onDeviceRemoved(it)
                onDeviceChanged(it)
            }
        }
        // The lock object is dropped after removal, so the lock map does not keep ids that are
        // gone. A later call for the same id creates a fresh lock.
        synchronized(locks) {
            locks.remove(deviceId)
        }
    }

    /**
     * If the entry stored under this id is a BTDEVICE or BT_AIRPODS, and the new device is a
     * HEADSET or WATCH with the same MAC, the old entry is removed first. Listeners then see a
     * removal followed by an add rather than a refresh.
     */
    fun updateDevice(device: Device) {
        val oldDevice = devicesById[device.myDeviceId]
        if (isSameBluetoothPair(oldDevice, device) && oldDevice?.myDeviceId != null) {
            removeDevice(oldDevice.myDeviceId!!)
        }
        // The check and the add or refresh run under the per-id lock, so two updates of a new id
        // add it once.
        synchronized(getLock(device.myDeviceId)) {
            if (containsDevice(device)) {
                refreshDevice(device, true)
            } else {
                // Another id with the same MAC counts as a duplicate. It is reported to statistics
                // only when the MAC is non-empty, and the device is added either way.
                val existingDevice = devicesById.values.any { 
                    it.macAddress == device.macAddress && it.myDeviceId != device.myDeviceId 
                }
                if (existingDevice) {
                    if (device.macAddress.isNotEmpty()) {
                        DeviceMainPageEvent.uploadDuplicateDeviceTime(device.deviceType.toString())
                    }
                }
                addDevice(device)
            }
        }
    }

    /**
     * Replaces the stored entry and fires only the callbacks whose compared fields differ. The
     * whole call is skipped while stateCache marks the id as having its bond removed.
     */
    fun refreshDevice(device : Device, forceRefresh: Boolean) {
        synchronized(getLock(device.myDeviceId)) {
            logger.debugWithTag(TAG, "update device = $device")
            logger.infoWithTag(TAG, "update :${device.myDeviceId},isRemoveBonded:${OplusBluetoothAdapterWrapper.stateCache[device.myDeviceId]},${device.statusData}, ${OplusBluetoothAdapterWrapper.stateCache}")
            // A device whose bond is being removed is left as it is
            if (OplusBluetoothAdapterWrapper.stateCache[device.myDeviceId] == true) {
                return@synchronized
            }
            stampTimes(device)
            val oldDevice = devicesById[device.myDeviceId]
            devicesById[device.myDeviceId] = device

            if (oldDevice != null) {
                if (oldDevice.status != device.status) {
                    onDeviceStatusChanged(device)
                }
                if (oldDevice.isHeadsetUsing != device.isHeadsetUsing) {
                    onHeadsetUsingChanged(device)
                }
                if (device.getFeature() != oldDevice.getFeature()) {
                    onDeviceReplaced(oldDevice, device)
                }
                // forceRefresh, which updateDevice passes as true, fires onDeviceDataChanged even
                // when the data fields compare equal.
                if (forceRefresh
                    || oldDevice.statusData != device.statusData
                    || oldDevice.deviceCardData != device.deviceCardData
                    || oldDevice.tSLItemList != device.tSLItemList) {
                    onDeviceDataChanged(device)
                }
                if (oldDevice.deviceIconId != device.deviceIconId) {
                    onDeviceIconChanged(oldDevice, device)
                }
                if (oldDevice.isConnected != device.isConnected ||
                        oldDevice.deviceConnectState != device.deviceConnectState
                ) {
                    onDeviceConnectChanged(device)
                }
            } else {
                // A new id that arrives disconnected or disconnecting is still stored, but it is
                // reported only through onDeviceChanged, with no onDeviceAdded.
                if (device.deviceConnectState == ConnectState.DISCONNECTED
                    || device.deviceConnectState == ConnectState.DISCONNECTING) {
                    onDeviceChanged(device)
                    return@synchronized
                }
                onDeviceAdded(device)
            }
            // Every refresh that is not skipped ends with onDeviceChanged, after the specific
            // callbacks above. For example, replacing an entry whose isConnected is true with one
            // where it is false fires onDeviceConnectChanged and then onDeviceChanged.
            onDeviceChanged(device)
        }
    }

    fun containsDevice(device: Device) : Boolean {
        return devicesById.containsKey(device.myDeviceId)
    }

    fun getDevice(deviceId: String): Device? = devicesById[deviceId]

    /**
     * Returns a copy, so callers can change the list without touching the cache.
     */
    fun getDevices(): MutableList<Device> = devicesById.values.toList().toMutableList()

    // One lock object per device id
    private val locks: MutableMap<String, Any> = ConcurrentHashMap()
    /**
     * Synchronizing on the map makes the lookup and the insert a single step, so two threads
     * asking for a new id receive the same object.
     */
    fun getLock(deviceId: String): Any {
        synchronized(locks) {
            return locks.getOrPut(deviceId) { Any() }
        }
    }

    /**
     * Fills the map directly, with no lock, no time stamps and no listener callback.
     */
    fun initDevices(devices: List<Device>) {
        logger.debugWithTag(TAG, "init devices = $devices")
        devices.forEach {
            devicesById[it.myDeviceId] = it
        }
    }

    companion object Companion {
        private const val TAG = "CachedDevices"
    }

    /**
     * A new id gets the current time as both its creation and update time. An existing id keeps
     * its creation time and gets a fresh update time.
     */
    private fun stampTimes(newDevice: Device) {
        val existing = devicesById[newDevice.myDeviceId]
        if (existing == null) {
            newDevice.deviceCreateTime = System.currentTimeMillis()
            newDevice.deviceUpdateTime = System.currentTimeMillis()
        } else {
            newDevice.deviceCreateTime = existing.deviceCreateTime
            newDevice.deviceUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * Both devices must share the MAC. updateDevice passes the entry stored under the new device's
     * id, so there they also share the id.
     */
    fun isSameBluetoothPair(oldDevice: Device?, newDevice: Device): Boolean {
        return oldDevice != null &&
            (oldDevice.deviceType == DeviceType.BTDEVICE || oldDevice.deviceType == DeviceType.BT_AIRPODS) &&
            (newDevice.deviceType == DeviceType.HEADSET || newDevice.deviceType == DeviceType.WATCH) &&
            oldDevice.macAddress == newDevice.macAddress
    }
}
