/*
 * Hands out one NetworkDetectorManager per product id, caching each behind a weak reference in a
 * concurrent map so that an unused manager can be garbage-collected.
 */
package com.heytap.okhttp.extension.util

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.http.detector.NetworkDetectorManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object HttpDetector {

    private val cache: ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>> by lazy {
        ConcurrentHashMap<String, WeakReference<NetworkDetectorManager>>()
    }

    fun getOrCreateManager(
        context: Context,
        productId: String,
        cloudConfigCtrl: CloudConfigCtrl,
        threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    ): NetworkDetectorManager {
        // A blank id, such as "  ", fails here with IllegalArgumentException before the cache is
        // read.
        require(!productId.isBlank()) {
            "productId can not be blank!"
        }
        // A missing entry and a cleared reference both give null, so a new manager is built and
        // written over the old entry.
        return cache[productId]?.get() ?: NetworkDetectorManager(
            context,
            productId,
            cloudConfigCtrl,
            threadPool
        ).apply {
            cache[productId] = WeakReference(this)
        }
    }
}
