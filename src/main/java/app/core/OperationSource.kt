package app.core

/** The device operations the UI asks of the core process: make active, delete, connect. */
interface OperationSource {
    suspend fun setActive(id: String): Boolean

    /** The core's reply to the delete; empty when there was none. */
    suspend fun deleteDevice(id: String): String

    suspend fun connect(id: String): Boolean
}
