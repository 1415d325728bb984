/*
 * Returns the GslbLogic for a product id, reusing it while it is still reachable elsewhere and
 * creating a new one otherwise; a blank id throws IllegalArgumentException.
 */
package com.heytap.okhttp.extension.gslbconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object GslbLogicCache {

    private val cache: ConcurrentHashMap<String, WeakReference<GslbLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<GslbLogic>>()
    }

    fun getLogic(productId: String): GslbLogic {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        return cache[productId]?.get() ?: GslbLogic().apply {
            cache[productId] = WeakReference(this)
        }
    }
}
