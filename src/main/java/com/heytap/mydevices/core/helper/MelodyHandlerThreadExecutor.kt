/*
 * Runs submitted tasks in posting order on one background thread, started when the executor is
 * built; its looper and handler are created on first use.
 */
package com.heytap.mydevices.core.helper

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Executor

class MelodyHandlerThreadExecutor(name: String) : Executor {

    private val thread: HandlerThread = HandlerThread(name).apply {
        start()
    }
    /**
     * Reading the looper waits until the started thread has prepared it.
     */
    private val looperLazy = lazy {
        thread.looper
    }
    val looper: Looper
        get() = looperLazy.value
    private val handlerLazy = lazy {
        Handler(looper)
    }
    val handler
        get() = handlerLazy.value

    override fun execute(r: Runnable) {
        handler.post(r)
    }

    override fun toString(): String {
        return thread.toString()
    }
}
