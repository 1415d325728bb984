package app.core

import com.oplus.cardwidget.util.getCardId
import com.oplus.cardwidget.util.getCardType
import com.oplus.cardwidget.util.getHostId
import com.oplus.mydevices.domain.entities.model.CardHost
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.quickapp.utils.CardServiceType

/**
 * Builds a quick-app card's [CardData] from its widget code. The pack cards (2x1, 2x2, 4x2) show
 * several devices, as many as their size has room for; the lock-screen cards (1x1, 2x1) and the
 * single-device cards show one.
 */
object CardDataFactory {

    @JvmStatic
    fun create(widgetCode: String): CardData {
        val type = getCardType(widgetCode)
        val constants = WidgetConstants.instance
        val (serviceType, maxDeviceCount, spec) = when (type) {
            WidgetConstants.code10000460 -> Triple(CardServiceType.DevicePackCard, 2, CardSpec.SMALL_PACKER)
            WidgetConstants.code10000461 -> Triple(CardServiceType.DevicePackCard, 4, CardSpec.MEDIUM_PACKER)
            WidgetConstants.code10000462 ->
                Triple(CardServiceType.DevicePackCard, constants.cardColumns * constants.cardRows, CardSpec.MEDIUM_PACKER)
            WidgetConstants.code10000580 -> Triple(CardServiceType.DeviceLockCard, 1, CardSpec.MICRO_CARD)
            WidgetConstants.code10000581 -> Triple(CardServiceType.DeviceLockCard, 1, CardSpec.LITE_CARD)
            else -> Triple(CardServiceType.DeviceSingleCard, 1, CardSpec.SMALL)
        }
        val host = when (getHostId(widgetCode)) {
            constants.lockScreenHostId -> CardHost.LOCK_SCREEN
            constants.launcherHostId -> CardHost.LAUNCHER
            constants.assistantHostId -> CardHost.ASSISTANT
            else -> CardHost.OTHER
        }
        return CardData(type, getCardId(widgetCode), host, serviceType, maxDeviceCount, spec.spec)
    }
}
