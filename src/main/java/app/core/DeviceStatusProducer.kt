/*
 * Turns a DeviceInfo into a DeviceStatus text plus room name. produceStatus returns the offline
 * text when event checking is off, when the system time is flagged as wrong, or when the device is
 * offline; otherwise it dispatches on the category code. Lights, air conditioners and table lamps
 * read their power entry from tslList through powerStatus, and cameras go through cameraStatus.
 * Every other category, and any power value that matches nothing, ends with the online text.
 */
package app.core

import android.content.Context
import com.oplus.mydevices.domain.entities.device.ConnectState
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CategoryCode
import com.oplus.mydevices.domain.entities.model.ValueFormat
import com.oplus.mydevices.domain.entities.plugin.DeviceStatus

class DeviceStatusProducer(
    private val context: Context,
    val languageUsecase: LanguageUsecase
) : DeviceStatusProvider {

    override fun produceStatus(deviceInfo: DeviceInfo, checkVoiceEvent: Boolean): DeviceStatus {
        // Any one of these three conditions wins over the category, so an offline camera never
        // shows its event message.
        return if (!checkVoiceEvent || deviceInfo.systemTimeError || deviceInfo.deviceConnectState == ConnectState.OFF_LINE) {
            DeviceStatus(
                context.getString(StringRes.deviceOffline),
                deviceInfo.roomName
            )
        } else {
            when (CategoryCode.getCategoryCode(deviceInfo.categoryCode)) {
                CategoryCode.LIGHT -> powerStatus(deviceInfo, CategoryCode.LIGHT)
                CategoryCode.AIR_CONDITIONING -> powerStatus(deviceInfo, CategoryCode.AIR_CONDITIONING)
                CategoryCode.TABLE_LAMP -> powerStatus(deviceInfo, CategoryCode.TABLE_LAMP)
                CategoryCode.CAMERA -> cameraStatus(deviceInfo)
                else -> {
                    // Categories without a power mapping are reported online whatever their
                    // tslList holds.
                    Logger2.logger.debug("SmartHomeDeviceStatusProducer", "categoryCode:${deviceInfo.categoryCode}")
                    DeviceStatus(
                        context.getString(StringRes.deviceOnline),
                        deviceInfo.roomName
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Power values are compared as strings, so both a boolean form ("true"/"false") and a
         * numeric form ("1"/"0") are accepted.
         */
        private const val TRUE = "true"
        private const val FALSE = "false"
        private const val TRUE_POWER = "1"
        private const val FALSE_POWER = "0"
    }

    private fun cameraStatus(deviceInfo: DeviceInfo): DeviceStatus {
        // A null tslList, or no entry whose id equals the camera power key, skips to the online
        // text at the end.
        deviceInfo.tslList?.let { tslList ->
            tslList.firstOrNull { it.id == CategoryCode.CAMERA.powerKey }?.let {
                when (it.value.toString()) {
                    TRUE_POWER, TRUE -> {
                        // The message is the language-pack text for the key
                        // serviceCode_eventCode_content, e.g. "s1_e2_content", else the server
                        // content; a null or blank result falls back to the recording text. This
                        // is the only status in this class built with eventMessageType 2.
                        return DeviceStatus(
                            deviceInfo.eventMessage?.let { eventMessage ->
                                languageUsecase.translate(
                                    "${eventMessage.serviceCode}_${eventMessage.eventCode}_content"
                                ) ?: eventMessage.content // 语言包没有，则用服务器返回的
                            }?.takeIf { message ->
                                message.isNotBlank()
                            } ?: context.getString(StringRes.cameraRecording),
                            deviceInfo.roomName, eventMessageType = 2
                        )
                    }
                    FALSE_POWER, FALSE -> {
                        return DeviceStatus(
                            context.getString(StringRes.cameraSleeping),
                            deviceInfo.roomName
                        )
                    }
                    else -> {
                        return DeviceStatus(
                            context.getString(StringRes.deviceOnline),
                            deviceInfo.roomName
                        )
                    }
                }
            }
        }
        return DeviceStatus(
            context.getString(StringRes.deviceOnline),
            deviceInfo.roomName
        )
    }

    /**
     * Maps the category's power entry to on or off text only when the category's value format is
     * BOOL. Other formats, a missing entry, or an unmatched value such as "2" fall through to the
     * online text.
     */
    private fun powerStatus(deviceInfo: DeviceInfo, code: CategoryCode): DeviceStatus {
        deviceInfo.tslList?.let { tslList ->
            tslList.firstOrNull { it.id == code.powerKey }?.let {
                val value = it.value.toString()
                when (code.valueFormat) {
                    ValueFormat.BOOL -> {
                        when (value) {
                            TRUE_POWER, TRUE -> {
                                return DeviceStatus(
                                    context.getString(StringRes.powerOn),
                                    deviceInfo.roomName
                                )
                            }
                            FALSE_POWER, FALSE -> {
                                return DeviceStatus(
                                    context.getString(StringRes.powerOff),
                                    deviceInfo.roomName
                                )
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        return DeviceStatus(
            context.getString(StringRes.deviceOnline),
            deviceInfo.roomName
        )
    }

}
