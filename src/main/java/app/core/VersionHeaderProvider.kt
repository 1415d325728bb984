/*
 * Builds the outgoing request headers, sending the controller's product version as "first:second",
 * the format ConfigVersionListener parses, plus a fixed GSLB-OKHTTP value.
 */
package app.core

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class VersionHeaderProvider(
    val ctrl: CloudConfigCtrl
) : HeaderProvider {

    override fun getHeaders(url: String): Map<String, String> {
        val configVersion = ctrl.productVersion().let { "${it.first}:${it.second}" }
        return mapOf(
            "TAP-APP-CONF-VER" to configVersion.orEmpty(),
            "GSLB-OKHTTP" to "okhttp/4.9.3.7"
        )
    }

}
