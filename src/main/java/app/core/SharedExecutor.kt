/*
 * Gives the process one lazily created, lock-guarded ThreadPoolExecutor: tasks run on one core
 * thread per processor, then wait in a 100-slot queue, then get one extra thread, and are rejected
 * beyond that.
 */
package app.core

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SharedExecutor private constructor() {
    private val coreCount = Runtime.getRuntime().availableProcessors()
    private val executor = ThreadPoolExecutor(
        coreCount, coreCount + 1,
        1, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable?>(100)
    )

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        private val lazyInstance: SharedExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedExecutor()
        }

        fun getInstance() =  lazyInstance
    }
}
