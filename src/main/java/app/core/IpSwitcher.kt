package app.core

import com.heytap.ipswitcher.StatHandler
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Picks the IP strategy of a host for the HTTP stack: set up once per HeyCenter with the cloud
 * config of a product, then hands its interceptor to the center.
 */
interface IpSwitcher {
    fun setup(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: HeyCenter, productId: String)

    fun bindInterceptor(heytapCenter: HeyCenter)

    /** The strategy text of [hostName], "default" when none is known. */
    fun resolveHost(hostName: String): String

    fun getStatHandler(): StatHandler?
}
