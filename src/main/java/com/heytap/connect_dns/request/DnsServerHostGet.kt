/*
 * Builds a DnsServerHostGet for an environment by collecting host suppliers into a HostConfig
 * through a Builder. create maps DEV and TEST to the test host, and maps RELEASE and any other
 * value to the release host. It then registers empty host lists and sets that one host as the
 * default, backup and last host. The suppliers are stored as lambdas, so their values are computed
 * only when invoked.
 */
package com.heytap.connect_dns.request

import app.core.HostUrls
import com.heytap.connect.Env

class DnsServerHostGet private constructor(
    val env: Env,
    private val config: HostConfig
) {

    companion object {

        /**
         * Example: create(Env.TEST) gives default, backup and last hosts that all return
         * HostUrls.testHost(), while both host-list suppliers return an empty list for any input.
         */
        fun create(env: Env): DnsServerHostGet {
            val defaultHost = when (env) {
                Env.DEV -> HostUrls.testHost()
                Env.TEST -> HostUrls.testHost()
                Env.RELEASE -> HostUrls.releaseHost()
                else -> HostUrls.releaseHost()
            }

            return Builder(env)
                .withFallbackHostList { emptyList() }
                .withHostList { emptyList() }
                .withLastHost { defaultHost }
                .withDefaultHost { defaultHost }
                .withBackupHost { defaultHost }
                .build()
        }
    }

    /**
     * Each Builder owns one HostConfig and build passes that same instance, so with calls made
     * after build still change the built object's config.
     */
    class Builder(private val env: Env) {
        private val config = HostConfig()
        fun build(): DnsServerHostGet {
            return DnsServerHostGet(env, config)
        }

        fun withDefaultHost(lastHost: () -> String): Builder {
            config.setDefaultHost(lastHost)
            return this@Builder
        }


        fun withBackupHost(lastHost: () -> String): Builder {
            config.setBackupHost(lastHost)
            return this@Builder
        }

        fun withLastHost(lastHost: () -> String): Builder {
            config.setLastHost(lastHost)
            return this@Builder
        }

        fun withHostList(hostListCall: (String) -> List<String>): Builder {
            config.setHostList(hostListCall)
            return this@Builder
        }

        fun withFallbackHostList(hostListCall: (String) -> List<String>): Builder {
            config.setFallbackHostList(hostListCall)
            return this@Builder
        }
    }

    private val presetHost by lazy {
        if (isRelease(env)) HostUrls.releaseHost() else HostUrls.testHost()
    }

    /**
     * The internal constructor stops other modules from creating a HostConfig directly. Each
     * setter replaces any earlier supplier, so the last with call for a slot wins.
     */
    class HostConfig internal constructor() {
        private var defaultHost: (() -> String)? = null
        private var backupHost: (() -> String)? = null
        private var lastHost: (() -> String)? = null
        private var hostList: ((String) -> List<String>)? = null
        private var fallbackHostList: ((String) -> List<String>)? = null

        fun setFallbackHostList(hostListCall: (String) -> List<String>) {
            this.fallbackHostList = hostListCall
        }

        fun setHostList(hostListCall: (String) -> List<String>) {
            this.hostList = hostListCall
        }

        fun setDefaultHost(lastHost: () -> String) {
            this.defaultHost = lastHost
        }

        fun setBackupHost(lastHost: () -> String) {
            this.backupHost = lastHost
        }

        fun setLastHost(lastHost: () -> String) {
            this.lastHost = lastHost
        }

    }


    private fun isRelease(env: Env): Boolean {
        return env == Env.RELEASE
    }
}
