// Stand-in for the vendor cloud-config SDK's (heytap) scheduler: io() runs work on a shared pool.
package com.heytap.nearx.cloudconfig.observable

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler private constructor(private val executor: ExecutorService) {
    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val ioScheduler by lazy { Scheduler(Executors.newCachedThreadPool()) }

        @JvmStatic
        fun io(): Scheduler = ioScheduler
    }
}
