/*
 * Reads the TAP-APP-CONF-VER response header as "product:version" and passes the version to
 * ctrl.notifyProductUpdated only when the product matches productId, so "p1:12" with productId
 * "p1" notifies 12.
 */
package app.core

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter

class ConfigVersionListener(
    val ctrl: CloudConfigCtrl,
    val center: HeyCenter,
    val productId: String
) : HeaderListener {

    override fun onHeaders(url: String, headerGet: (String) -> String?) {
        headerGet("TAP-APP-CONF-VER")?.let { version ->
            version.split(":")
                .takeIf { it.size >= 2 }
                ?.let { versionPair ->
                    val productId = versionPair.first().toString()
                    // A version that is not an integer, as in "p1:abc", goes through
                    // Counters.orZero, and any parts after the second are ignored.
                    val versionCode = Counters.orZero(versionPair[1].toIntOrNull())
                    if (productId == this.productId) {
                        ctrl.notifyProductUpdated(versionCode)
                    }
                }
        }
    }
}
