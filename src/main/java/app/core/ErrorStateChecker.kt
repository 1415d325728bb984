/*
 * Decides whether a non-empty device list counts as an error. That happens only when no device has
 * a small card model loaded while productWhiteListConfig reports connected, and the network is
 * unavailable.
 */
package app.core

import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.mydevices.domain.entities.model.CardSpec

internal class ErrorStateChecker(
    private val productWhiteListConfig: DeviceManager,
    private val cardModelConfig: CardModelConfig
) : DeviceFlagStore {

    override fun isInErrorState(data: List<Device>): Boolean {
        if (data.isEmpty()) {
            Logger2.debugWithTag(TAG, "device is empty")
            return false
        }
        val isConnected = productWhiteListConfig.isConnected
        // The branches are tried in order, so the network is checked only when the
        // loaded-and-connected case fails.
        return when {
            data.any { cardModelConfig.isCardModelLoaded(it, CardSpec.SMALL) } && isConnected -> {
                Logger2.debugWithTag(TAG, "isLoaded")
                false
            }

            NetworkMonitorWrapper.isNetworkAvailable(BaseApplication.context) -> {
                Logger2.debugWithTag(TAG, "isNetConnected")
                false
            }

            else -> {
                Logger2.debugWithTag(TAG, "true")
                true
            }
        }
    }

    companion object {
        private const val TAG = "ErrorStateChecker"
    }
}
