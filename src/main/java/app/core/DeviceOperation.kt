package app.core

import com.oplus.mydevices.domain.entities.contract.CoreContract

/**
 * The core process's operation contract: connect, disconnect, make active or delete a device by
 * its id. DeviceOperationManager serves it.
 */
interface DeviceOperation : CoreContract {
    fun connect(deviceId: String): Boolean
    fun disconnect(deviceId: String): Boolean
    fun setActiveState(deviceId: String): Boolean
    fun delete(deviceId: String): String
}
