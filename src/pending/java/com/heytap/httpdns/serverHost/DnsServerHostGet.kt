/*
 * Supplies the hosts that DnsServerClient tries, through lambdas held in a Config. A Builder fills
 * the Config, and the two companion factories wire it for the two host setups. getHostList passes
 * presetHost to the host-list lambda. getCurrentHost chooses between the last-host and preset-host
 * lambdas according to env. resolveHostPair turns a ServerHostInfo into a base URL and a Host
 * header value, and it may overwrite the info's port.
 */
package com.heytap.httpdns.serverHost

import app.core.CollectionUtils
import app.core.Counters
import app.core.Environment
import app.core.FeatureLookup
import app.core.HostConfig
import app.core.HostUtils

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The private constructor means instances come only from Builder.build or the companion factories.
 */
class DnsServerHostGet private constructor(
    val env: Environment,
    private val config: Config
) {

    val presetHost: String by lazy {
        HostConfig.Defaults.defaultHost(env)
    }

    fun getHostList(): List<ServerHostInfo> {
        return config.hostListCall?.invoke(presetHost) ?: ArrayList()
    }

    fun getCurrentHost(): String {
        val host = if (env.isLastHostEnabled()) {
            config.lastHost?.invoke()
        } else {
            config.presetHost?.invoke()
        }
        // Turns a null host into a non-null String, which the client then tests with isNotEmpty.
        return Counters.orEmpty(host)
    }

    fun getRetryIpList(): List<String> {
        // An unset retryIpList lambda gives an empty list, so the client makes no retry-IP
        // attempts.
        return config.retryIpList?.invoke() ?: ArrayList()
    }

    fun resolveHostPair(info: ServerHostInfo?): Pair<String, String>? {
        val host = info?.host
        val length = Counters.orZero(host?.length)
        // A null info or an empty host both end up here and make the client skip that host.
        if (length == 0) {
            return null
        }
        // info is non-null at this point, because a null info gave a length of 0 above.
        info!!
        return if (HostUtils.isDomain(info.host)) {
            val feature = HeyCenter.k.c(FeatureLookup::class.java)?.getFeature(info.presetHost)
            val featurePort = feature?.port
            if (featurePort != null && featurePort > 0) {
                // This writes into the shared ServerHostInfo, so the changed port stays with that
                // object for any later call.
                info.port = featurePort
            }
            if (info.port == 0) {
                info.port = if ("https" == info.scheme) 0x1bb else 80
            }
            "${info.scheme}://${info.host}:${info.port}" to Counters.orEmpty(feature?.hostHeader)
        } else {
            "${info.scheme}://${info.host}" to ""
        }
    }

    /**
     * Each lambda may stay null. The getters then fall back to an empty list or an empty host.
     */
    class Config {
        var lastHost: (() -> String?)? = null
        var presetHost: (() -> String?)? = null
        var hostListCall: ((String) -> List<ServerHostInfo>)? = null
        var retryIpList: (() -> List<String>)? = null
    }

    class Builder(private val env: Environment) {
        private val config = Config()

        fun build(): DnsServerHostGet {
            return DnsServerHostGet(env, config)
        }

        fun lastHost(lastHost: () -> String?) = apply {
            config.lastHost = lastHost
        }

        fun presetHost(lastHost: () -> String?) = apply {
            config.presetHost = lastHost
        }

        fun hostListCall(hostListCall: (String) -> List<ServerHostInfo>) = apply {
            config.hostListCall = hostListCall
        }

        fun retryIpList(retryIpList: () -> List<String>) = apply {
            config.retryIpList = retryIpList
        }
    }

    companion object {
        /**
         * Both host lambdas return the same default, so isLastHostEnabled has no effect here. No
         * retry IPs are set, and a null serverHostManager gives an empty host list.
         */
        fun dnsServerHost(env: Environment, serverHostManager: ServerHostManager?): DnsServerHostGet {
            return Builder(env)
                .hostListCall { preset ->
                    serverHostManager?.h(preset) ?: CollectionUtils.emptyList()
                }
                .presetHost {
                    HostConfig.Defaults.defaultHost(env)
                }
                .lastHost {
                    HostConfig.Defaults.defaultHost(env)
                }
                .build()
        }

        /**
         * With an empty host list, the client goes straight to the current host and then to the
         * retry IPs.
         */
        fun extDnsServerHost(env: Environment): DnsServerHostGet {
            return Builder(env)
                .hostListCall { CollectionUtils.emptyList() }
                .presetHost { HostConfig.Defaults.presetDefault(env) }
                .lastHost { HostConfig.Defaults.lastHostDefault() }
                .retryIpList { HostConfig.Defaults.retryIps(env) }
                .build()
        }
    }
}
