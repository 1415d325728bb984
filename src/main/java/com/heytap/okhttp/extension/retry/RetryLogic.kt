/*
 * Maps a host to its retry count using an entity list that EntitiesSetter replaces. configObserved
 * guards setCloudConfigCtrl with a double-checked lock, so only one caller gets past it.
 */
package com.heytap.okhttp.extension.retry

import app.core.RetryEntityService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

internal class RetryLogic {

    var entities: List<RetryEntity>? = null

    @Volatile
    var configObserved = false

    fun getRetryCount(host: String): Int {
        entities?.forEach {
            if (it.retryUrl == host) {
                return try {
                    val count = it.retryCount.toInt()
                    // The count is clamped into 0..2, so "5" gives 2 and "-3" gives 0. A
                    // non-numeric count gives 1, and no matching host or no list gives 0.
                    return if (count in 0..2) count else if (count < 0) 0 else 2
                } catch (ignored: Exception) {
                    return 1
                }
            }
        }
        return 0
    }

    fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl) {
        if (!configObserved) {
            synchronized(this) {
                if (configObserved) return
                configObserved = true
            }
            checkNotNull(cloudConfigCtrl.create(RetryEntityService::class.java))
            throw NullPointerException()
        }
    }
}
