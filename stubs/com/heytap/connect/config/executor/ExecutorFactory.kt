// Stand-in for the long-connection SDK's factory of the client's thread pools.
package com.heytap.connect.config.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

abstract class ExecutorFactory {
    abstract fun coreExecutor(): ExecutorService

    abstract fun workExecutor(): ExecutorService

    abstract fun receiveMessageExecutor(): ExecutorService

    open fun scheduledExecutor(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    companion object {
        @JvmStatic
        fun create(): ExecutorFactory = object : ExecutorFactory() {
            override fun coreExecutor(): ExecutorService = Executors.newFixedThreadPool(2)

            override fun workExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

            override fun receiveMessageExecutor(): ExecutorService = Executors.newSingleThreadExecutor()
        }
    }
}
