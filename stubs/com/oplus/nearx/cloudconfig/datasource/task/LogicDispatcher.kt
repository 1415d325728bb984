// Stand-in for the cloud-config SDK's register of running config tasks (one per process).
// A task that implements Keyed names the config it works on.
package com.oplus.nearx.cloudconfig.datasource.task

import java.util.Collections
import java.util.IdentityHashMap

class LogicDispatcher private constructor() {
    interface Keyed {
        fun configId(): String
    }

    private val running: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

    /** Registers a task that starts running. */
    fun b(task: Any) {
        synchronized(running) { running.add(task) }
    }

    /** Deregisters a task that has finished. */
    fun e(task: Any) {
        synchronized(running) { running.remove(task) }
    }

    fun isTaskRunning(configId: String): Boolean =
        synchronized(running) { running.any { it is Keyed && it.configId() == configId } }

    companion object i {
        private val dispatcher by lazy { LogicDispatcher() }

        @JvmStatic
        fun getInstance(): LogicDispatcher = dispatcher

        @JvmStatic
        fun b(): LogicDispatcher = dispatcher
    }
}
