package app.core

/**
 * Weights of a host's IP addresses and the IP strategy of a host ("default" when none is set).
 */
interface IpWeightStrategy {
    fun getWeight(ip: String): Int

    fun penalize(ip: String)

    fun getStrategy(host: String, ensureUpdate: Boolean): String
}
