/*
 * Fills a small single-device card through a DSLCoder passed in by the caller. packData sets the
 * name, text sizes, card clicks, icon, info text and battery views, then hands the same coder to
 * bindShortcut. bindShortcut hides the button first and shows it only when a suitable shortcut
 * exists, attaching its state and a content-provider click. The view and attribute names come from
 * init, and the context and card spec are fixed at construction.
 */
package app.core

import com.heytap.mydevices.common.utils.DisplayUtils
import android.content.Context
import android.view.View
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.cards.Shortcut
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.ContentProviderClickEntity

/**
 * Each call writes into the coder it is given, and the fields never change after init, so one
 * instance can pack several devices in turn.
 */
class SingleSmallCardCoder2(context: Context, cardSpec: CardSpec) {

    /**
     * The button is hidden before any check, so both early returns leave it hidden without further
     * calls.
     */
    fun bindShortcut(coder: DSLCoder, device: Device) {
        // 按钮数据绑定
        coder.setVisibility(buttonKey, View.GONE)

        val deviceShortCuts = device.deviceShortCuts
        if (deviceShortCuts.isEmpty()) {
            // 如果没有，则直接隐藏，逻辑结束
            return
        }

        // Only the first shortcut flagged for home cards is used. Each element is cast to
        // Shortcut, so the list must hold only Shortcut items.
        val shortcut = deviceShortCuts
            .firstOrNull { (it as Shortcut).isSupportShowOnHomeCards } as Shortcut?
        if (shortcut == null) {
            Logger2.warnWithTag(TAG, "can not find shortcut list.")
            return
        }

        // The button becomes visible only once a shortcut has been found.
        coder.setVisibility(buttonKey, View.VISIBLE)
        val buttonName = shortcut.shortcutName
        // The active color is looked up from the theme through the stored context on every call.
        val activeColor = ThemeColorUtils.getColorString(context, ColorAttrs.activeColor, ColorIds.activeColor)
        // Selected only when state is exactly 1, so 0x101 is not selected.
        val selected = shortcut.state == 1
        // Bit 0x100 disables the button. For example, state 0x101 is disabled and 0x001 is
        // enabled, and both also require a connected device.
        val enable = device.isConnected && (shortcut.state and 0x100) != 256
        val loading = shortcut.isLoading

        // All six values are attached to the button view under the attribute names set in init,
        // and the layout reads them by those names.
        coder.setCustomData(buttonKey, nameKey, buttonName)
        coder.setCustomData(buttonKey, iconKey, iconDrawable)
        coder.setCustomData(buttonKey, colorKey, activeColor)
        coder.setCustomData(buttonKey, selectedKey, selected)
        coder.setCustomData(buttonKey, enableKey, enable)
        coder.setCustomData(buttonKey, loadingKey, loading)

        // This click runs the named provider method with the host, the card spec and the device id
        // as parameters.
        val contentProviderEntity = ContentProviderClickEntity().apply {
            method = "com.oplus.mydevices.clickSingleShortcut"
            uri = "content://com.oplus.mydevices.authority.launcher_cards"
            setParams(
                "com.oplus.cardparser.params.host",
                "\${host}"
            )
            // The card spec is turned into its string form by interpolation.
            setParams("com.oplus.cardparser.params.cardSpec", "${cardSpec.spec}")
            setParams("com.oplus.cardparser.params.deviceId", device.myDeviceId)
        }
        coder.setOnClickStartContentProvider(buttonKey, contentProviderEntity)
    }

    private val context: Context

    private val cardSpec: CardSpec
    /**
     * The text sizes are set before the texts. The shortcut is bound last, after all device views
     * are filled.
     */
    fun packData(coder: DSLCoder, data: Device): DSLCoder {
        Logger2.debugWithTag(TAG, "packData")
        // 设备名称大小
        coder.setCustomData(
            deviceNameKey, textSizeKey,
            DisplayUtils.getNameTextSize(context)
        )
        // 设备信息大小
        coder.setCustomData(
            infoKey, textSizeKey,
            DisplayUtils.getInfoTextSize(context)
        )
        coder.setTextViewText(deviceNameKey, data.deviceName)
        // 设置点击事件
        coder.setOnClick(
            cardKey, ClickEntityFactory.createDeviceDetailClick(data),
            ClickEntityFactory.createBindCardClick(cardSpec, data)
        )
        // A blank URL, including whitespace only, falls back to the built-in placeholder. The
        // placeholder attribute below is set in both cases.
        if (data.devicePictureUrl.isBlank()) {
            Logger2.debugWithTag(TAG, "reveal all the details packData packData getDevicePictureUrl null")
            coder.setImageViewResource(deviceIconKey, CardsUtils.getDeviceIconPlaceholder())
        } else {
            coder.setImageViewResource(deviceIconKey, data.devicePictureUrl)
        }
        // The placeholder string is sent even when a real picture URL is used.
        coder.setCustomData(deviceIconKey, placeholderKey, CardsUtils.getDeviceIconResStringPlaceholder())
        Logger2.debugWithTag(TAG, "reveal all the details packData packData getDeviceIconResStringPlaceholder")
        // The info text is built for the small single-card display type.
        coder.setTextViewText(infoKey, CarStatusParser.getInfoText(data, context, DisplayType.SMALL_SINGLE_CARD))
        // The info text is made invisible, keeping its space, whenever the single battery view is
        // shown.
        DSLCoderExtKt.setInvisibleIf(coder, infoKey, CarStatusParser.showSingleBattery(data))
        // The single and multi battery views each follow their own test, so their visibility is
        // not tied together here.
        DSLCoderExtKt.setVisibleIf(coder, singleBatteryViewKey, CarStatusParser.showSingleBattery(data))
        DSLCoderExtKt.setVisibleIf(coder, multiBatteryViewKey, CarStatusParser.showMultiBattery(data))
        // Both battery views get their data whatever their visibility, with the same battery
        // color. The multi view also gets the layout name multi_vertical.
        DSLCoderExtKt.bindMinimumBattery(
            coder,
            singleBatteryViewKey,
            context.getColor(ColorRes.batteryColor), data
        )
        DSLCoderExtKt.bindMultiBattery(
            coder,
            multiBatteryViewKey,
            "multi_vertical",
            context.getColor(ColorRes.batteryColor), data
        )

        // 按钮数据绑定
        bindShortcut(coder, data)

        // The same coder is returned so that calls can be chained.
        return coder
    }
    /**
     * This key and those below are assigned once in init.
     */
    private val deviceIconKey: String

    private val deviceNameKey: String

    private val infoKey: String

    private val cardKey: String

    private val buttonKey: String

    private val singleBatteryViewKey: String

    private val multiBatteryViewKey: String

    private val placeholderKey: String

    private val textSizeKey: String

    private val iconKey: String

    private val nameKey: String

    private val colorKey: String

    private val selectedKey: String

    private val enableKey: String

    private val loadingKey: String

    private val iconDrawable: String
    /**
     * These strings are the view and attribute names handed to DSLCoder. Renaming one breaks the
     * binding to that name.
     */
    init {
        deviceIconKey = "device_icon"
        deviceNameKey = "device_name"
        infoKey = "info"
        cardKey = "card"
        buttonKey = "btn"
        singleBatteryViewKey = "single_battery_view"
        multiBatteryViewKey = "multi_battery_view"
        placeholderKey = "placeholder"
        textSizeKey = "textSize"
        iconKey = "icon"
        nameKey = "name"
        colorKey = "color"
        selectedKey = "selected"
        enableKey = "enable"
        loadingKey = "loading"
        iconDrawable = "@drawable/ic_power"
        this.context = context
        this.cardSpec = cardSpec
    }

    companion object {
        /**
         * Every log line from this class carries this tag.
         */
        private const val TAG = "SingleSmallCardCoderV3"
    }
}
