package app.core

/** The device operations a capsule or card button starts: connect, make active, delete. */
class OperationUsecase(private val operationSource: OperationSource) {

    suspend fun connect(deviceId: String): Boolean = operationSource.connect(deviceId)

    suspend fun setActive(deviceId: String): Boolean = operationSource.setActive(deviceId)

    /** The core's reply to the delete, as JSON; empty when there was none. */
    suspend fun deleteDevice(deviceId: String): String = operationSource.deleteDevice(deviceId)
}
