package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice

/**
 * The table of paired devices (PairedDeviceDao, behind the device-center provider). fromRemote
 * tells the change listeners whether the change came from the device center.
 */
interface PairedDeviceDaoApi {

    /** Inserts new devices and updates changed ones. */
    fun insertOrUpdate(pairedDevices: List<PairedDevice>, fromRemote: Boolean): Boolean

    /** The devices whose binding is in force. */
    fun getValidDevices(): List<PairedDevice>

    fun getAllDevices(): List<PairedDevice>

    fun clear(): Boolean

    fun removeByDeviceIds(deviceIds: List<String>, fromRemote: Boolean): Boolean

    /** Removes the devices whose binding is in force. */
    fun removeBoundDevice(fromRemote: Boolean): Boolean

    fun removeBySsoid(ssoid: String, fromRemote: Boolean): Boolean

    fun findByDeviceId(deviceId: String): PairedDevice?
}
