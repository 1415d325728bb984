package app.core

/**
 * The threads a long connection runs its work on: plain work, urgent sends that must not wait behind
 * a connect, and received messages that must be handled in the order they came.
 */
interface TaskExecutor {
    fun execute(runnable: Runnable)

    fun executeUrgent(runnable: Runnable)

    fun executeOrdered(runnable: Runnable)

    /** Makes the executors again after a shutdown. */
    fun start()

    fun shutdown()
}
