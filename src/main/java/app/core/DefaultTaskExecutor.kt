package app.core

import com.heytap.connect.config.executor.ExecutorFactory
import java.util.concurrent.ExecutorService

/**
 * A [TaskExecutor] over the pools of an [ExecutorFactory]: plain work on its core executor, urgent
 * work on its work executor, ordered work on its (single-threaded) receive executor. The pools are
 * made on first use and made again by [start] once [shutdown] has ended them.
 */
class DefaultTaskExecutor(private val executorFactory: ExecutorFactory) : TaskExecutor {

    private var core: ExecutorService? = null
    private var work: ExecutorService? = null
    private var receive: ExecutorService? = null

    override fun execute(runnable: Runnable) {
        core().execute(runnable)
    }

    override fun executeUrgent(runnable: Runnable) {
        work().execute(runnable)
    }

    override fun executeOrdered(runnable: Runnable) {
        receive().execute(runnable)
    }

    @Synchronized
    override fun start() {
        core()
        work()
        receive()
    }

    @Synchronized
    override fun shutdown() {
        core?.shutdownNow()
        work?.shutdownNow()
        receive?.shutdownNow()
    }

    @Synchronized
    private fun core(): ExecutorService =
        core.takeUnless { it == null || it.isShutdown } ?: executorFactory.coreExecutor().also { core = it }

    @Synchronized
    private fun work(): ExecutorService =
        work.takeUnless { it == null || it.isShutdown } ?: executorFactory.workExecutor().also { work = it }

    @Synchronized
    private fun receive(): ExecutorService =
        receive.takeUnless { it == null || it.isShutdown } ?: executorFactory.receiveMessageExecutor().also { receive = it }
}
