/*
 * Chooses where callbacks run: the main-thread Scheduler runs actions on the Android main looper,
 * and every other Scheduler hands them to one shared pool of five threads.
 */
package com.oplus.nearx.cloudconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Scheduler(private val mainThread: Boolean = false) {

    interface Worker {
        fun schedule(action: Runnable)
    }

    companion object {
        /**
         * Shared by all non-main Schedulers and by execute, so at most five of their actions run
         * at once.
         */
        private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)

        fun execute(task: Runnable) {
            ioExecutor.execute(task)
        }

        val ioScheduler = Scheduler()

        @JvmField
        val mainScheduler = Scheduler(true)
    }

    private class MainThreadWorker : Worker {
        private val handler = Handler(Looper.getMainLooper())

        override fun schedule(action: Runnable) {
            // On the main thread the action runs at once and synchronously; on any other thread it
            // is queued to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
            } else {
                handler.post { action.run() }
            }
        }

    }

    private class ExecutorWorker(private val executor: Executor) : Worker {
        override fun schedule(action: Runnable) {
            executor.execute(action)
        }

    }

    /**
     * Lazy, so the Handler is created only when a main worker is first requested.
     */
    private val mainWorker: MainThreadWorker by lazy{
        MainThreadWorker()
    }

    fun getWorker(): Worker {
        // Each call makes a new ExecutorWorker, but all of them share the same pool.
        return if (mainThread) mainWorker else ExecutorWorker(ioExecutor)
    }

}
