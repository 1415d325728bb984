/*
 * Serves cards matched by the package pattern below with any path. jumpToDetail opens the device
 * details panel, and handleClick turns a known command into a deep link sent through the
 * dispatcher.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication

class HealthCardActionProducer(
    private val cardEventDispatcher: QuickAppCardDispatcher
): BtCardProvider {

    override fun getPatterns(): Map<String, List<String>> {
        return mapOf("com.heytap.health" to listOf("*"))
    }

    override fun jumpToDetail(device: Device) {
        QuickAppCardsUtils.navigateToDeviceDetailsPanel(
            BaseApplication.context,
            device
        )
    }

    override fun handleClick(device: Device, command: String, value: Any) {
        // Only healthData and sportData dispatch a link, and any other command does nothing.
        if (HEALTH_CMD_VS_CARD_LINKS.containsKey(command)) {
            val appLink = HEALTH_CMD_VS_CARD_LINKS[command]
            cardEventDispatcher.dispatchDeepLink(null, appLink)
        }
    }

    companion object {
        val HEALTH_CMD_VS_CARD_LINKS: Map<String, String> = mapOf(
            Pair("healthData",
                "healthap://app/path=100?tab=1&subTab=5&extra_launch_type=7"),
            Pair("sportData",
                "healthap://app/path=100?tab=2&subTab=5&extra_launch_type=7")
        )
    }

}
