/*
 * Fills a DSLCoder with the view data for a single-device medium card: click targets, smart-home
 * approval tips, device icon, name, status text, battery view and a JSON list of shortcut entries.
 * build is the entry point and calls bindSmartHomeStatus first, then buildShortcuts for the action
 * list. The string fields serve as the view ids and custom-data keys passed to the coder.
 */
package app.core

import android.content.Context
import app.core.DSLCoderExtKt.bindMultiBattery
import app.core.DSLCoderExtKt.setGoneIf
import app.core.DSLCoderExtKt.setVisibleIf
import com.oplus.mydevices.remotecards.utils.CardsUtils.getDeviceIconPlaceholder
import com.oplus.mydevices.remotecards.utils.CardsUtils.getDeviceIconResStringPlaceholder
import com.oplus.mydevices.remotecards.utils.CardsUtils.getShortcutIconRes
import com.oplus.mydevices.remotecards.utils.CardsUtils.isTvOrHeadset
import app.core.ClickEntityFactory.createBindCardClick
import app.core.ClickEntityFactory.createDeviceDetailClick
import android.view.View

import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.smartenginehelper.dsl.DSLCoder

import org.json.JSONArray
import org.json.JSONObject

class SingleMediumCardCoder(
    private val context: Context,
    private val cardSpec: CardSpec,
) {
    /**
     * View id of the shortcut list. Its custom data carries the JSON array, the widget code
     * template, the view type and the disabled flag.
     */
    private val actionListKey = "action_list"
    private val iconViewKey = "iconIv"
    private val nameViewKey = "nameTv"
    private val statusViewKey = "statusTv"
    private val tipsViewKey = "tipsText"
    private val batteryViewKey = "batteryView"
    private val dataKey = "data"
    private val nameKey = "name"
    private val needLoadingKey = "needLoading"
    private val isLoadingKey = "isLoading"
    private val iconKey = "icon"
    private val iconUriKey = "iconUri"
    private val disabledKey = "disabled"
    private val selectedKey = "selected"
    private val singlePressKey = "singlePress"
    private val shortcutIdKey = "shortcutId"
    private val styleKey = "style"
    private val stateDataKey = "stateData"
    private val widgetCodeKey = "widgetCode"
    private val viewTypeKey = "viewType"
    private val iconBgColorKey = "iconBgColor"
    private val placeholderKey = "placeholder"
    private val cardDetailsClickKey = "cardDetailsClick"
    private val textSizeKey = "textSize"

    /**
     * Produces one JSON object per shortcut, in device order. state is a bit mask: 2 sets
     * isLoading, 1 sets selected and 256 sets disabled, so state 3 gives isLoading and selected
     * true and disabled false. needLoading comes from the device rather than the shortcut, and
     * singlePress is true for the types isTvOrHeadset accepts.
     */
    fun buildShortcuts(sw: Device): JSONArray {
        val arr = JSONArray()
        sw.deviceShortCuts.forEach {
            val obj = JSONObject()
            val needLoading = sw.isShortcutNeedLoading
            val isHighlight = isTvOrHeadset(sw.deviceType)
            obj.put(nameKey, it.shortcutName)
            obj.put(iconKey, getShortcutIconRes(sw.deviceType, it.id))
            obj.put(iconUriKey, it.iconUri)
            obj.put(needLoadingKey, needLoading)
            obj.put(isLoadingKey, (it.state and 2) == 2)
            obj.put(selectedKey, (it.state and 1) == 1)
            obj.put(disabledKey, (it.state and 256) == 256)
            obj.put(styleKey, it.style)
            obj.put(stateDataKey, it.stateData)
            obj.put(shortcutIdKey, it.id)
            obj.put(singlePressKey, isHighlight)
            val appContext = BaseApplication.context
            obj.put(iconBgColorKey, ColorUtils.getAttrColor(appContext, ThemeAttrs.iconBgColor, ThemeColors.defaultIconBgColor))
            arr.put(obj)
        }
        return arr
    }

    /**
     * Layout variant code for the shortcut list: TV gives 2, CAR gives 3, and every other type
     * gives 1.
     */
    fun getViewType(type: DeviceType) = when (type) {
        DeviceType.TV -> 2
        DeviceType.CAR -> 3
        else -> 1
    }

    fun build(coder: DSLCoder, data: Device): DSLCoder {
        coder.setCustomData(nameViewKey, textSizeKey, context.getHsTextSize2)
        coder.setOnClick(cardDetailsClickKey, createDeviceDetailClick(data), createBindCardClick(cardSpec, data))
        bindSmartHomeStatus(coder, data)

        // A blank picture URL, including an empty one, uses the placeholder icon; the placeholder
        // custom data is set in either case.
        if(data.devicePictureUrl.isBlank()) {
            Logger2.logger.debug(TAG, "reveal all the details packData packData getDevicePictureUrl null")
            coder.setImageViewResource(iconViewKey, getDeviceIconPlaceholder())
        } else coder.setImageViewResource(iconViewKey, data.devicePictureUrl)
        coder.setCustomData(iconViewKey, placeholderKey, getDeviceIconResStringPlaceholder())
        Logger2.logger.debug(TAG, "reveal all the details packData packData setCustomData")
        coder.setTextViewText(nameViewKey, data.deviceName)
        val shortcutsData = buildShortcuts(data)
        coder.setCustomData(actionListKey, dataKey, shortcutsData)
        // The dollar sign is escaped so Kotlin does not interpolate it, and the literal
        // ${widgetCode} text is passed on.
        coder.setCustomData(actionListKey, widgetCodeKey, "\${widgetCode}")
        coder.setCustomData(actionListKey, viewTypeKey, getViewType(data.deviceType))
        // Shortcuts are marked disabled whenever the device is disconnected, independent of each
        // shortcut's own disabled bit.
        coder.setCustomData(actionListKey, disabledKey, !data.isConnected)

        // 状态显示
        val status =
            CarStatusParser.getStatusText(data, context, DisplayType.MEDIUM_SINGLE_CARD)
        coder.setTextViewText(statusViewKey, status)
        // The same flag goes to setVisibleIf for the battery view and to setGoneIf for the status
        // view. The status string is still used in the content description.
        val isSpecialDevice = CarStatusParser.isTwsBatteryVisible(data) || CarStatusParser.isBatteryVisible(data)
        setVisibleIf(coder, batteryViewKey, isSpecialDevice)
        bindMultiBattery(coder, batteryViewKey, "multi_horizontal", context.getColor(R.color.tws_battery_view_background), data)
        setGoneIf(coder, statusViewKey, isSpecialDevice)
        coder.setContentDescription(cardDetailsClickKey, data.deviceName + "\n" + status)

        return coder;
    }

    /**
     * Does nothing unless the device supports smart home and a smart-home status is returned. When
     * approved, the tips view is gone and the action list visible; otherwise the tips show
     * notApprovalText and the action list is gone.
     */
    fun bindSmartHomeStatus(coder: DSLCoder, data: Device) {
        if (data.isSupportSmartHomeDevice) {
            CarStatusParser.getSmartHomeStatus(data)?.let {
                val isApprove = it.approval
                coder.setOnClickStartContentProvider(tipsViewKey, createBindCardClick(cardSpec, data))
                coder.setCustomData(tipsViewKey, textSizeKey, context.getHsTextSize)
                coder.setVisibility(tipsViewKey, if (isApprove) View.GONE else View.VISIBLE)
                coder.setTextViewText(tipsViewKey, it.notApprovalText)
                coder.setVisibility(actionListKey, if (isApprove) View.VISIBLE else View.GONE)
            }
        }
    }

    companion object {
        private const val TAG = "SingleMediumCardCoder"
    }
}
