/*
 * Fills a device overview card through a DSLCoder. Every device slot is hidden first; then each
 * device in the list is bound to a numbered slot (name, state text, battery view, icon) and that
 * slot is shown. View ids are built by appending the 1-based slot number to the id prefixes below,
 * so the card layout needs matching ids. After binding, a click handler is set on the packed card
 * and the built DSL is logged with device names masked; the same coder is returned.
 */
package app.core

import android.content.Context
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.common.utils.NetworkMonitorWrapper
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.smartenginehelper.dsl.DSLCoder

class OverviewCardCoder(private val context: Context,
                        private val cardSpec: CardSpec) {

    /**
     * Id prefixes; the slot number is appended, so the second device's name view is "deviceName2".
     */
    private val deviceIconId = "deviceIcon"
    private val deviceNameId = "deviceName"
    private val deviceStateId = "deviceState"
    private val batteryViewId = "batteryView"
    private val packedCardId = "packedCard"
    private val deviceId = "device"

    /**
     * Keys for setCustomData, carrying the adjusted text size and the icon placeholder.
     */
    private val textSizeKey = "textSize"
    private val placeholderKey = "placeholder"

    fun packCard(coder: DSLCoder, data: List<Device>): DSLCoder {
        // Hides slots 1 through the slot count up front, so with 4 slots and 2 devices, slots 3
        // and 4 stay invisible while slots 1 and 2 are shown in the loop.
        hideUnusedViews(coder, CardSpecs.deviceSlotCount(cardSpec))
        data.forEachIndexed { index, device ->
            val viewIndex = index + 1
            bindDeviceState(coder, device, viewIndex)
            bindDeviceInfo(coder, device, viewIndex)
            bindDeviceIcon(device, coder, viewIndex)
            coder.setVisibility(deviceId + viewIndex, VISIBLE)
        }
        coder.setOnClick(packedCardId, ClickEntityFactory.createCardHomeClick(), ClickEntityFactory.createRemoteCardClick(cardSpec, null))
        // The built DSL is formatted only for this log line, and device names are masked inside it
        // before logging.
        val coderStr = String(coder.build()).jsonFormat()
        Logger2.debugWithTag(TAG, "pack coder: ${
        AddressMasker.maskWithNames(coderStr, data.map { it.deviceName })
        }")
        return coder
    }

    private fun hideUnusedViews(coder: DSLCoder, count: Int) {
        for (i in 1..count) {
            coder.setVisibility(deviceId + i, INVISIBLE)
        }
    }


    private fun bindDeviceState(coder: DSLCoder, device: Device, viewIndex: Int) {
        coder.setCustomData(
            deviceStateId + viewIndex,
            textSizeKey,
            DisplayUtils.adjustTextSize(context, 12.0f)
        )
        coder.setTextViewText(
            deviceStateId + viewIndex,
            CarStatusParser.stateText(device, context, DisplayType.PACK_CARD)
        )

        // Uses the offline color only when the device is disconnected, is a smart home device and
        // the phone has network; any other case, such as a disconnected device with no network,
        // keeps the neutral theme color.
        val deviceStatusTextColor = if (!device.isConnected && device.isSupportSmartHomeDevice && NetworkMonitorWrapper.isNetworkAvailable(context)) {
            "@color/offline"
        } else {
            "?attr/couiColorSecondNeutral"
        }

        coder.setTextColor(deviceStateId + viewIndex, deviceStatusTextColor)

        // The same hasBattery result also drives the battery view's visibility in bindDeviceInfo.
        val batteryViewVisible = CarStatusParser.hasBattery(device)
        DSLCoderExtKt.setGoneIf(
            coder,
            deviceStateId + viewIndex, batteryViewVisible
        )
    }
    private fun bindDeviceIcon(device: Device, coder: DSLCoder, viewIndex: Int){
        val url= device.devicePictureUrl
        // A blank picture URL falls back to the placeholder icon resource.
        if (device.devicePictureUrl.isBlank()) {
            Logger2.debugWithTag(TAG, "reveal all the details packData getDevicePictureUrl null")
            coder.setImageViewResource(
                deviceIconId + viewIndex,
                CardsUtils.getDeviceIconPlaceholder()
            )
        }else{
            coder.setImageViewResource(
                deviceIconId + viewIndex,
                url
            )
        }
        // The placeholder custom data is set in both branches.
        coder.setCustomData(
            deviceIconId + viewIndex,
            placeholderKey,
            CardsUtils.getDeviceIconResStringPlaceholder()
        )
        Logger2.debugWithTag(TAG, " reveal all the details packData setCustomData")

        // Disconnected devices get a dimmed icon at half opacity.
        if (device.isConnected) {
            coder.setAlpha(deviceIconId + viewIndex, 1.toFloat())
        } else {
            coder.setAlpha(deviceIconId + viewIndex, 0.5.toFloat())
        }
    }

    private fun bindDeviceInfo(coder: DSLCoder, device: Device, viewIndex: Int) {
        // Name text uses 14 as its base size, against 12 for the state text; both are scaled by
        // DisplayUtils.adjustTextSize.
        coder.setCustomData(
            deviceNameId + viewIndex,
            textSizeKey,
            DisplayUtils.adjustTextSize(context, 14.0f)
        )
        coder.setTextViewText(deviceNameId + viewIndex, device.deviceName)
        //bind battery
        DSLCoderExtKt.setVisibleIf(
            coder,
            batteryViewId + viewIndex, CarStatusParser.hasBattery(device)
        )
        // Picks the layout name passed to bindMultiBattery: dual-battery devices use
        // "multi_horizontal2".
        val viewName = if (CarStatusParser.hasDualBattery(device)) {
            "multi_horizontal2"
        } else {
            "multi_horizontal"
        }
        DSLCoderExtKt.bindMultiBattery(
            coder,
            batteryViewId + viewIndex,
            viewName,
            context.getColor(R.color.colorForeground),
            device
        )
    }

    companion object {
        private const val TAG = "OverviewCardCoder"
    }
}
