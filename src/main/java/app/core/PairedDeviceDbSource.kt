package app.core

import com.oplus.mydevices.domain.entities.linkage.PairedDevice
import com.oplus.mydevices.domain.entities.response.BaseResponse

/**
 * The paired-device table as PairedDeviceRepository uses it: the DAO's calls, answered as
 * BaseResponse codes (0 done, 1 failed) where the repository reads a response.
 */
class PairedDeviceDbSource(private val dao: PairedDeviceDaoApi) {

    suspend fun getAll(): BaseResponse<List<PairedDevice>> = BaseResponse(0, data = dao.getAllDevices())

    suspend fun saveAll(devices: List<PairedDevice>, fromRemote: Boolean): BaseResponse<*> =
        BaseResponse<Any>(if (dao.insertOrUpdate(devices, fromRemote)) 0 else 1)

    /** Stores the device with the server id its binding got. */
    suspend fun bind(device: PairedDevice, fromRemote: Boolean): Boolean =
        dao.insertOrUpdate(listOf(device), fromRemote)

    /** Stores the device with its binding marked invalid. */
    suspend fun invalidate(device: PairedDevice, isFromDeleteSelf: Boolean): Boolean =
        dao.insertOrUpdate(listOf(device), isFromDeleteSelf)

    suspend fun removeByDeviceIds(deviceIds: List<String>, isFromDeleteSelf: Boolean = false): Boolean =
        dao.removeByDeviceIds(deviceIds, isFromDeleteSelf)

    suspend fun removeBySsoid(ssoid: String): Boolean = dao.removeBySsoid(ssoid, false)

    suspend fun clear(): Boolean = dao.clear()

    suspend fun clearPairedDevices(): Boolean = dao.clear()
}
