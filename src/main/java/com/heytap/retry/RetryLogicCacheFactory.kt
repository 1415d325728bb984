/*
 * Acts as a function object that returns a new empty concurrent map of string keys to weakly held
 * RetryLogic instances on each call.
 */
package com.heytap.retry

import com.heytap.okhttp.extension.retry.RetryLogic
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object RetryLogicCacheFactory : () -> ConcurrentHashMap<String, WeakReference<RetryLogic>> {
    override fun invoke(): ConcurrentHashMap<String, WeakReference<RetryLogic>> {
        return ConcurrentHashMap()
    }
}
