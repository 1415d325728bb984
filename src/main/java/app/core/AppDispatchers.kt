package app.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers of the app: IO work (disk, database, IPC, network) and CPU work.
 */
object AppDispatchers {

    @JvmField
    val IO: CoroutineDispatcher = Dispatchers.IO

    @JvmField
    val Default: CoroutineDispatcher = Dispatchers.Default

    val io: CoroutineDispatcher
        get() = IO

    val default: CoroutineDispatcher
        get() = Default

    @JvmStatic
    fun io(): CoroutineDispatcher = IO

    @JvmStatic
    fun ioDispatcher(): CoroutineDispatcher = IO

    /** The dispatcher for blocking work handed to the stores and monitors. */
    @JvmStatic
    fun dispatcher(): CoroutineDispatcher = IO

    @JvmStatic
    fun background(): CoroutineDispatcher = IO

    @JvmStatic
    fun defaultDispatcher(): CoroutineDispatcher = Default
}
