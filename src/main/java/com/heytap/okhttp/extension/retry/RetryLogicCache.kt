/*
 * Shares one RetryLogic per product id through weak references, so an entry whose logic was
 * garbage collected is rebuilt on the next lookup.
 */
package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object RetryLogicCache {

    private val cache = lazy { ConcurrentHashMap<String, WeakReference<RetryLogic>>() }

    fun getOrCreate(productId: String): RetryLogic {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        return cache.value[productId]?.get()
            ?: RetryLogic().also {
                cache.value[productId] = WeakReference(it)
            }
    }
}
