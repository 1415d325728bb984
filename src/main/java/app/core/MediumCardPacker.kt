/*
 * Fills a DSLCoder for a device card. Every device slot is first hidden, then each device fills
 * slot number index+1 with its status text or battery, name, battery ring, icon and detail-panel
 * click. Widget ids are a key prefix plus that 1-based position, so "device2" and "desc2" belong
 * to the second device. After the devices, a spare slot may become a device-center entrance,
 * depending on the card spec and the device count. The coder is logged with addresses and device
 * names masked and then returned.
 */
package app.core

import android.content.Context
import android.view.View
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.statistics.case_.DeviceMainPageEvent
import com.oplus.cardparser.ValueParser
import com.oplus.cardparser.utils.devicestatus.GetDeviceStatusFactory
import com.oplus.mydevices.domain.entities.device.BatteryType
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.domain.entities.model.CardModel
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.domain.entities.plugin.OverviewCardStatus
import com.oplus.smartenginehelper.dsl.DSLCoder
import org.json.JSONObject

class MediumCardPacker(
    private val context: Context,
    private val cardSpec: CardSpec,
    private val dataSource: ((String) -> String?)?,
    private val supportPanelMap: Map<String, Boolean>
) {
    /**
     * Prefixes of widget ids, each joined with a 1-based slot number; for example, deviceIconKey +
     * 3 gives "deviceIcon3". defaultIconKey is the one id used without a number.
     */
    private val deviceIconKey = "deviceIcon"
    private val defaultIconKey = "defaultIcon"
    private val descKey = "desc"
    private val deviceNameKey = "deviceName"
    private val deviceKey = "device"
    private val textSizeKey = "textSize"
    private val batteryKey = "battery"

    fun pack(coder: DSLCoder, data: List<Device>): DSLCoder {
        // Hiding all CardSpecs.count(cardSpec) slots first keeps slots past data.size hidden when
        // fewer devices are packed; only slots that receive data are made visible again in the
        // loop.
        resetCoder(coder, CardSpecs.count(cardSpec))
        for ((index, device) in data.withIndex()) {
            // initFoldState runs before the status step, so for a fold device the battery view
            // starts hidden and only a battery-list branch in showBattery asks for it to be shown
            // again.
            initFoldState(coder, index + 1)
            setupDeviceState(coder, device, index + 1, data.size)
            setupDeviceName(coder, device, index + 1)
            setupBatteryCircularProgress(coder, device, index + 1)
            setupDeviceIcon(device, coder, index + 1)
            packOnClickJumpDetailPanel(device, coder, deviceKey + (index + 1))
            coder.setVisibility(deviceKey + (index + 1), View.VISIBLE)
        }
        // Runs after the loop because it writes into slot data.size + 1, which the loop left
        // hidden.
        packDeviceCenterEntrance(data, coder)
        // coder.build() is called here only to produce the logged text; the coder returned below
        // is the same instance that was passed in.
        Logger2.logger.debugWithTag(
            "PackerMediumCardCoder",
            "pack coder: ${
                AddressMasker.maskWithNames(
                    AddressMasker.mask(
                        String(
                            coder.build()
                        )
                    ),
                    data.map { it.deviceName }
                )
            }"
        )
        return coder
    }

    private fun resetCoder(coder: DSLCoder, totalNum: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "resetCoder ")
        // If totalNum is 0 or less the range is empty and no slot is hidden.
        for (i in 1..totalNum) {
            coder.setVisibility(deviceKey + i, View.INVISIBLE)
        }
    }

    private fun setupBatteryCircularProgress(coder: DSLCoder, device: Device, position: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "setupBatteryCircularProgress ")
        // The progress ring is bound to the slot's icon widget, not to its battery widget.
        DSLCoderExtKt.bindBatteryProgress(coder, deviceIconKey + position, device, context)
    }

    private fun packDeviceCenterEntrance(data: List<Device>, coder: DSLCoder) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "packDeviceCenterEntranceData")
        // Specs are compared by their spec value; any spec other than medium or small gets no
        // entrance and leaves defaultIcon untouched.
        if (cardSpec.spec == CardSpec.MEDIUM_PACKER.spec) {
            fillMediumCardEntrance(data, coder)
        } else if (cardSpec.spec == CardSpec.SMALL_PACKER.spec) {
            fillSmallCardEntrance(data, coder)
        }
    }

    private fun initFoldState(coder: DSLCoder, position: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "initFoldState")
        // The tablet flag is written for every slot, while only fold devices that are not flip
        // devices also get the foldDevice flag and a hidden battery view.
        coder.setCustomData(batteryKey + position, "tabletDevice", DevicePropUtils.isTabletDevice())
        if (DeviceTypeUtils.isFoldDevice() && !DeviceTypeUtils.isFlipDevice()) {
            coder.setCustomData(batteryKey + position, "foldDevice", true)
            DSLCoderExtKt.setInvisibleIf(coder, batteryKey + position, true)
        }
    }

    private fun setupDeviceIcon(device: Device, coder: DSLCoder, position: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "setupDeviceIcon ")
        val params = JSONObject().apply {
            put("iconImage", getDeviceIconDrawable(device, context))
            put("iconBackground", getBackgroundDrawable(device, context))
        }
        coder.setCustomData(deviceIconKey + position, "deviceIcon", params)
        coder.setVisibility(deviceIconKey + position, View.VISIBLE)
        // When the icon resolves to either default device drawable, an icon error is reported with
        // the device type and card spec.
        if (getDeviceIconDrawable(device, context) == ("@drawable/icon_default_device_disabled")
            || getDeviceIconDrawable(device, context) == ("@drawable/icon_default_device")
        ) {
            DeviceMainPageEvent.deviceIconError(
                device.deviceType.toString(),
                cardSpec.spec.toString(), "", 1
            )
        }
    }

    private fun setupDeviceName(coder: DSLCoder, device: Device, position: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "setupDeviceName ")
        coder.setTextViewText(deviceNameKey + position, device.deviceName)
    }

    private fun setupDeviceState(coder: DSLCoder, device: Device, position: Int, size: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "setupDeviceState ")
        // The cast requires every Device passed to pack to be a DeviceInfo; any other type throws
        // ClassCastException here and aborts the whole pack.
        val status = GetDeviceStatusFactory.getOverviewCardStatus(device as DeviceInfo)
        setDeviceStatus(status, coder, device, position, size)
    }

    private fun fillMediumCardEntrance(data: List<Device>, coder: DSLCoder) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "mediumCardEntranceData")
        // Medium cards add the entrance only with 1 or 3 devices, filling slot size+1: 1 device
        // uses slot 2 with font 12, and 3 devices use slot 4 with font 10. With 0, 2 or 4 devices
        // defaultIcon is hidden and no entrance is added.
        if (data.size != 1 && data.size != 3) {
            DSLCoderExtKt.setVisibleIf(coder, defaultIconKey, false)
        } else {
            val count = data.size + 1
            // The slot's own icon is hidden, and the shared defaultIcon widget carries the
            // device-center image.
            DSLCoderExtKt.setInvisibleIf(coder, deviceIconKey + count, true)
            DSLCoderExtKt.setVisibleIf(coder, defaultIconKey, true)
            coder.setImageViewResource(defaultIconKey, DrawableRes.deviceCenterIcon)
            coder.setTextViewText(
                deviceNameKey + count, context.getString(
                    StringRes.deviceCenterName
                )
            )
            coder.setCustomData(
                descKey + count, "statusObj",
                JSONObject().apply {
                    put("mainText", context.getString(StringRes.deviceCenterDesc))
                })
            coder.setVisibility(deviceKey + count, View.VISIBLE)
            coder.setCustomData(
                descKey + count, "textFont",
                if (data.size == 1) 12 else 10
            )
            DSLCoderExtKt.setVisibleIf(coder, descKey + count, true)
            DSLCoderExtKt.setInvisibleIf(coder, batteryKey + count, true)
            // The entrance gets the card-home click instead of a device detail-panel click.
            packOnClickJumpDeviceCenterHome(coder, deviceKey + count)
        }
    }

    private fun fillSmallCardEntrance(data: List<Device>, coder: DSLCoder) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "smallCardEntranceData")
        // Small cards add the entrance only with exactly one device, always in slot 2 with font
        // 10; any other count hides defaultIcon.
        if (data.size == 1) {
            Logger2.logger.debugWithTag("PackerMediumCardCoder", "data.size ")
            val count = data.size + 1
            DSLCoderExtKt.setInvisibleIf(coder, deviceIconKey + count, true)
            DSLCoderExtKt.setVisibleIf(coder, defaultIconKey, true)
            coder.setImageViewResource(defaultIconKey, DrawableRes.deviceCenterIcon)
            coder.setTextViewText(
                deviceNameKey + count, context.getString(
                    StringRes.deviceCenterName
                )
            )
            coder.setCustomData(
                descKey + count, "statusObj",
                JSONObject().apply {
                    put("mainText", context.getString(StringRes.deviceCenterDesc))
                })
            coder.setVisibility(deviceKey + count, View.VISIBLE)
            coder.setCustomData(descKey + count, "textFont", 10)
            DSLCoderExtKt.setVisibleIf(coder, descKey + count, true)
            DSLCoderExtKt.setInvisibleIf(coder, batteryKey + count, true)
            packOnClickJumpDeviceCenterHome(coder, deviceKey + count)
        } else {
            DSLCoderExtKt.setVisibleIf(coder, defaultIconKey, false)
        }
    }

    private fun packOnClickJumpDetailPanel(device: Device, coder: DSLCoder, deviceViewId: String) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "packOnClickJumpDetailPanel ")
        // The CardModel is empty apart from cardSpec; the panel-support flag is looked up in
        // supportPanelMap by the device's app package and is false when the package is absent.
        val request = DeviceRequest(
            context = context, deviceDetail = device as DeviceInfo,
            data = CardModel(
                null, "", null, CollectionUtils.empty(),
                CollectionUtils.empty(), "", 0, "", cardSpec
            ), coder = coder,
            supportPanelMap[device.deviceAppPackage] ?: false
        )
        // The parser is given the whole slot's view id and resolves values through dataSource,
        // which may be null.
        EventModelParser(request, ValueParser(request, dataSource)).parseLocalOverview(deviceViewId)
    }

    private fun packOnClickJumpDeviceCenterHome(coder: DSLCoder, deviceViewId: String) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "packOnClickJumpDeviceCenterHome ")
        coder.setOnClick(
            deviceViewId, ClickEntityFactory.createCardHomeClick(),
            ClickEntityFactory.createRemoteCardClick(cardSpec, null)
        )
    }

    private fun setDeviceStatus(
        overviewCardStatus: OverviewCardStatus, coder: DSLCoder,
        device: Device, position: Int, size: Int
    ) {
        Logger2.logger.debugWithTag(
            "PackerMediumCardCoder",
            "setDeviceStatusBy device = ${AddressMasker.maskDeviceName(device.deviceName)}, overviewCardStatus = $overviewCardStatus"
        )
        // The font is 12 when there are fewer than 3 devices on a non-small card and 10 otherwise;
        // for example, 2 devices on a medium card give 12, while 2 on a small card or 3 on any
        // card give 10.
        if (size < 3 && cardSpec != CardSpec.SMALL_PACKER) {
            coder.setCustomData(descKey + position, "textFont", 12)
        } else {
            coder.setCustomData(descKey + position, "textFont", 10)
        }

        // Status is chosen in priority order: an event message with its tag as head image, then
        // battery, then "connectStatus | subStatus", then connectStatus alone. Each text branch
        // shows desc and hides the battery view.
        if (overviewCardStatus.eventMessage != null) {
            Logger2.logger.debugWithTag("PackerMediumCardCoder", "overviewCardStatus.eventMessage != null ")
            coder.setCustomData(
                descKey + position, "statusObj",
                JSONObject().apply {
                    put("headImage", overviewCardStatus.eventTag)
                    put("mainText", overviewCardStatus.eventMessage)
                })
            DSLCoderExtKt.setVisibleIf(coder, descKey + position, true)
            DSLCoderExtKt.setInvisibleIf(coder, batteryKey + position, true)
        } else {
            if (overviewCardStatus.shouldShowBattery) {
                Logger2.logger.debugWithTag("CoderExt", "overviewCardStatus.shouldShowBattery")
                showBattery(overviewCardStatus, coder, position)
            } else if (overviewCardStatus.subStatus != null) {
                Logger2.logger.debugWithTag("PackerMediumCardCoder", "overviewCardStatus.subStatus != null")
                coder.setCustomData(
                    descKey + position, "statusObj",
                    JSONObject().apply {
                        put("mainText", "${overviewCardStatus.connectStatus} | ${overviewCardStatus.subStatus}")
                    })
                DSLCoderExtKt.setVisibleIf(coder, descKey + position, true)
                DSLCoderExtKt.setInvisibleIf(coder, batteryKey + position, true)
            } else {
                coder.setCustomData(
                    descKey + position, "statusObj",
                    JSONObject().apply {
                        put("mainText", overviewCardStatus.connectStatus)
                    })
                DSLCoderExtKt.setVisibleIf(coder, descKey + position, true)
                DSLCoderExtKt.setInvisibleIf(coder, batteryKey + position, true)
            }
        }
    }

    private fun showBattery(overviewCardStatus: OverviewCardStatus, coder: DSLCoder, position: Int) {
        Logger2.logger.debugWithTag("PackerMediumCardCoder", "showBattery")
        val batteryList = overviewCardStatus.batteryList
        // With exactly one battery of type BOX or SINGLE, its value is formatted into the
        // batteryLevel string and shown as text. Any other single type, including LEFT, and any
        // list of zero or several entries is bound to the battery view with desc hidden.
        if (batteryList != null && batteryList.size == 1) {
            Logger2.logger.debugWithTag("PackerMediumCardCoder", "batteryList")
            val batteryInfo = CollectionUtils.first(batteryList)
            Logger2.logger.debugWithTag("PackerMediumCardCoder", "batteryInfo.batteryType ${batteryInfo.batteryType}")
            when (batteryInfo.batteryType) {
                BatteryType.BOX, BatteryType.SINGLE -> {
                    DSLCoderExtKt.bindMap(
                        coder, descKey + position, "statusObj",
                        hashMapOf(
                            Pair(
                                "mainText", context.resources
                                    .getString(
                                        StringRes.batteryLevel,
                                        CollectionUtils.first(batteryList).value
                                    )
                            )
                        )
                    )
                    DSLCoderExtKt.setVisibleIf(coder, descKey + position, true)
                    DSLCoderExtKt.setInvisibleIf(coder, batteryKey + position, true)
                }

                BatteryType.LEFT -> {
                    DSLCoderExtKt.bindBatteryList(coder, batteryKey + position, batteryList)
                    DSLCoderExtKt.setInvisibleIf(coder, descKey + position, true)
                    DSLCoderExtKt.setVisibleIf(coder, batteryKey + position, true)
                }

                else -> {
                    DSLCoderExtKt.bindBatteryList(coder, batteryKey + position, batteryList)
                    DSLCoderExtKt.setInvisibleIf(coder, descKey + position, true)
                    DSLCoderExtKt.setVisibleIf(coder, batteryKey + position, true)
                }
            }
        } else if (batteryList != null) {
            DSLCoderExtKt.bindBatteryList(coder, batteryKey + position, batteryList)
            DSLCoderExtKt.setInvisibleIf(coder, descKey + position, true)
            DSLCoderExtKt.setVisibleIf(coder, batteryKey + position, true)
        }
    }

    companion object
}
