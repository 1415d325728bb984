/*
 * Keeps one HostConfigManager per product id, held weakly so that an unused manager can be
 * collected. A lookup returns the live manager for that id. If the manager is missing or has been
 * collected, a new one replaces the entry. Blank ids are rejected.
 */
package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object HostConfigCache {
    private val cache by lazy { ConcurrentHashMap<String, WeakReference<HostConfigManager>>() }

    fun getManager(
        productId: String,
        heyCenter: HeyCenter,
        cloudConfigCtrl: CloudConfigCtrl
    ): HostConfigManager {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        val reference = cache[productId]
        if (reference != null) {
            val config = reference.get()
            if (config != null) {
                return config
            }
        }
        val manager = HostConfigManager(heyCenter, cloudConfigCtrl)
        cache[productId] = WeakReference(manager)

        return manager
    }
}
