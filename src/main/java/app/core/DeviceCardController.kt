package app.core

/**
 * What the device screens use to delete a device card; the deletion itself is the
 * DeviceDeleteManager's.
 */
class DeviceCardController(private val deviceDeleteManager: DeviceDeleteManager) {

    suspend fun deleteDevice(cardId: String, callback: DeviceDeleteManager.DeleteCallback) {
        deviceDeleteManager.deleteDevice(cardId, callback)
    }
}
