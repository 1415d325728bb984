/*
 * Resolves hosts through a weight-based IP strategy and lowers the weight of addresses whose
 * connections fail. setup builds the strategy manager for a product, loads its strategies and
 * creates the stat handler. Until setup has run, resolveHost answers "default", getAddressScore
 * answers 0 and failure events do nothing. bindInterceptor installs a StrategyInterceptor that
 * calls back into this router, and connection failures reported through onEvent feed back into the
 * same strategy that resolveHost reads.
 */
package app.core

import com.heytap.common.Event
import com.heytap.ipswitcher.StatHandler
import com.heytap.ipswitcher.StrategyInterceptor
import com.heytap.ipswitcher.config.HostConfigCache
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.Call
import java.net.InetSocketAddress

class IpSwitchRouter : IpSwitcher, EventHandler {
    /**
     * Both fields are written once in setup and read from event and resolve callbacks, so they are
     * volatile to make the written values visible to those readers.
     */
    @Volatile
    private var hostConfig: IpWeightStrategy? = null

    @Volatile
    private var statHandler: StatHandler? = null

    override fun setup(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String) {
        heytapCenter.p(this)
        val hostConfig = HostConfigCache.getManager(productId, heytapCenter, cloudConfigCtrl)
        hostConfig.loadStrategies()
        // The field is assigned only after loadStrategies returns, so a reader that sees a
        // non-null manager sees one whose strategies have already been loaded.
        this.hostConfig = hostConfig
        StatisticRegistry.register(heytapCenter.g(StatisticCaller::class.java))
        statHandler = StatHandler(heytapCenter.h(), HttpStatHelper.DEFAULT_PRODUCT_ID, null, heytapCenter.i())
    }

    override fun bindInterceptor(heytapCenter: HeyCenter) {
        heytapCenter.c(StrategyInterceptor(this, heytapCenter.i()))
    }

    /**
     * Only CONNECTION_FAILED is handled, and only when its first argument is an InetSocketAddress;
     * other events and other argument shapes are ignored. An unresolved address yields an empty
     * string, which is still penalized and tracked under event "10002".
     */
    override fun onEvent(event: Event, call: Call, vararg args: Any?) {
        when (event) {
            Event.CONNECTION_FAILED -> {
                if (args.isNotEmpty()) {
                    val res = args[0]
                    if (res is InetSocketAddress) {
                        val address = res.address?.hostAddress.orEmpty()
                        hostConfig?.penalize(address)

                        statHandler?.trackEvent(
                            "10002",
                            Pair("host", res.address?.hostName.orEmpty()),
                            Pair("address", address)
                        )
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Falls back to "default" only while setup has not run; afterwards the strategy is always
     * asked with false as its second argument.
     */
    override fun resolveHost(hostName: String): String {
        if (hostConfig == null) {
            return "default"
        }
        return hostConfig!!.getStrategy(hostName, false)
    }

    fun getAddressScore(address: String): Int {
        // Empty addresses and a missing strategy both score 0.
        return if (address.isEmpty()) {
            0
        } else hostConfig?.getWeight(address) ?: 0
    }

    override fun getStatHandler(): StatHandler? {
        return statHandler
    }
}
