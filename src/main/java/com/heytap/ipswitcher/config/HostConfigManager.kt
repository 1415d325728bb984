/*
 * Stores per-host strategy names taken from cloud configuration and per-address weights, and
 * serves both through IpWeightStrategy. Strategies arrive through the callback into
 * hostStrategies. A sync requested before any strategy has arrived is deferred through pendingSync
 * and runs when the first non-empty list is delivered.
 */
package com.heytap.ipswitcher.config

import app.core.AppLogger
import app.core.HostService
import app.core.IdProvider
import app.core.IpWeightStrategy
import app.core.hash
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.ConcurrentHashMap

class HostConfigManager(
    val heyCenter: HeyCenter,
    val cloudConfigCtrl: CloudConfigCtrl
) : IpWeightStrategy {
    private val tag = "HostConfigManager"
    private val logger: AppLogger by lazy { heyCenter.logger() }

    private val hostService: HostService by lazy { cloudConfigCtrl.create(HostService::class.java) }
    private val hostStrategies = ConcurrentHashMap<String, String>()

    @Volatile
    private var strategiesLoaded = false
    private var pendingSync = false

    private val ipWeights = mutableMapOf<Pair<String, Any?>, Float>()

    override fun getWeight(ip: String): Int {
        val key = toKey(ip)
        // Weights are stored as floats but read truncated toward zero. For example, one penalty
        // gives -0.3, which reads as 0, and four penalties give -1.2, which reads as -1.
        return ipWeights.getOrElse(key) { 0.0f }.toInt()
    }

    override fun penalize(ip: String) {
        val key = toKey(ip)
        val weight = ipWeights.getOrElse(key) { 0.0f }
        ipWeights[key] = weight - 0.3f
    }

    override fun getStrategy(host: String, ensureUpdate: Boolean): String {
        // Blank hosts and hosts without a known entry both get the strategy name default.
        if (host.isBlank()) return "default"
        if (ensureUpdate) syncStrategies()
        return hostStrategies[host] ?: "default"
    }

    /**
     * Weights are keyed by the address together with a hash of the IdProvider's id, so the same
     * address can hold separate weights for different ids.
     */
    fun toKey(ip: String): Pair<String, Any?> {
        val idProvider = heyCenter.getComponent(IdProvider::class.java)
        return ip to idProvider?.id().hash()
    }

    private inner class SetCloudConfigCtrlCallback :
        (List<HostEntity>) -> Unit {

        override fun invoke(list: List<HostEntity>) {
            if (list.isNotEmpty()) {
                list.forEach {
                    hostStrategies[it.host] = it.strategy
                }
                logger.info(tag, "list of strategy is $hostStrategies")
                if (pendingSync) {
                    syncStrategies()
                }
            }
        }

    }

    fun syncStrategies(): Boolean {
        // Asks the cloud config for updates only once at least one strategy is known, and returns
        // whether it did.
        if (hostStrategies.isNotEmpty()) {
            logger.log(tag, "sync local hosts ip strategy..")
            pendingSync = false
            cloudConfigCtrl.checkUpdate()
            return true
        }
        pendingSync = true
        return false
    }

    fun loadStrategies() {
        // The flag is checked again inside the lock so that only one caller gets past it.
        if (strategiesLoaded) return
        synchronized(this) {
            if (strategiesLoaded) return
            strategiesLoaded = true
        }
        logger.log(tag, "load ip strategy configs from db..")
        // initialises the host service; loading through it is not available and fails
        hostService
        throw NullPointerException()
    }

}
