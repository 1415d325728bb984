package app.core

/**
 * The device facts the long connection and its DNS client send and check: product, brand, model
 * and whether a network is up.
 */
interface DeviceProvider {
    val productName: String
    val brand: String
    val model: String
    val packageName: String

    fun isNetworkConnected(): Boolean
}
