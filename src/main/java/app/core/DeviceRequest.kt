package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.smartenginehelper.dsl.DSLCoder
import java.util.UUID

/**
 * One pass of the card parsers over a device's card model: what they read (device, card model)
 * and where they write (the DSL coder). requestId ties the log lines of one pass together.
 */
class DeviceRequest(
    val context: Context,
    deviceDetail: DeviceInfo,
    data: CardModel,
    coder: DSLCoder?,
    val isContentProvider: Boolean
) {
    val deviceInfo: DeviceInfo = deviceDetail

    val card: CardModel = data

    val dslCoder: DSLCoder? = coder

    val requestId: String = UUID.randomUUID().toString()

    val deviceId: String
        get() = deviceInfo.myDeviceId
}
