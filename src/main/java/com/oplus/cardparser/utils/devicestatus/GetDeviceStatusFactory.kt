package com.oplus.cardparser.utils.devicestatus

import android.content.Context
import app.core.LanguageUsecase
import app.core.DeviceOverviewCardProvider
import app.core.OverviewCardStatusProvider
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The overview-card status of a device on the card side: smart-home devices go through
 * [OverviewCardStatusProvider] (their status needs the network and the language pack), every
 * other device through [DeviceOverviewCardProvider], which reads only its connect state.
 */
object GetDeviceStatusFactory : KoinComponent {
    private val context: Context by inject()

    private val languageUsecase: LanguageUsecase by inject()

    fun getOverviewCardStatus(deviceInfo: DeviceInfo): OverviewCardStatus {
        val online = NetworkMonitorWrapper.isNetworkAvailable(context)
        return if (deviceInfo.isSupportSmartHomeDevice) {
            OverviewCardStatusProvider(context, languageUsecase).getCardStatus(deviceInfo, online)
        } else {
            DeviceOverviewCardProvider(context).resolveStatus(deviceInfo, online)
        }
    }
}
