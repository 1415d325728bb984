/*
 * Hands out one TraceSettingStore per product id, held by weak reference so an unused store can be
 * collected and later rebuilt.
 */
package com.heytap.okhttp

import app.core.AppLogger
import com.heytap.okhttp.trace.TraceSettingStore
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object TraceSettingCache {

    private val cache: ConcurrentHashMap<String, WeakReference<TraceSettingStore>> by lazy { ConcurrentHashMap<String, WeakReference<TraceSettingStore>>() }

    fun obtainStore(productId: String, le: AppLogger?): TraceSettingStore {
        require(!productId.isBlank()) { "productId can not be blank!" }
        var traceSettingStore = cache[productId]?.get()

        // Null both for a new id and for a collected store; the check and the put are not atomic.
        if (traceSettingStore == null) {
            traceSettingStore = TraceSettingStore(le)
            cache[productId] = WeakReference(traceSettingStore)
        }
        return traceSettingStore
    }
}
