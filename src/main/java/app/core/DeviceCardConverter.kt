package app.core

import com.heytap.mydevices.core.converter.dbdata.DeviceCard
import com.oplus.mydevices.domain.entities.compat.DeviceModel

/**
 * Turns a row of the old device_cards table into the DeviceModel that a device app reports, so
 * that the 1→2 upgrade can rebuild it as a DeviceInfo.
 */
object DeviceCardConverter {

    fun toDeviceModel(deviceCard: DeviceCard): DeviceModel {
        return DeviceModel(
            deviceId = deviceCard.deviceId,
            macAddress = deviceCard.mac,
            modelId = deviceCard.modelId,
            name = deviceCard.title,
            type = deviceCard.deviceType,
            connection = deviceCard.connection,
            iconUrl = deviceCard.deviceIconUri,
            status = deviceCard.status,
            timestamp = deviceCard.updateTime,
            data = deviceCard.data,
            feature = deviceCard.feature,
            connectProtocol = deviceCard.connectProtocol,
            batteryInfoList = deviceCard.batteryList,
            mConnectState = deviceCard.connection?.connectState
        )
    }
}
