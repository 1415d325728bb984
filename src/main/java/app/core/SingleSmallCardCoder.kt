/*
 * Fills a DSLCoder for a single small device card from a Device: click targets, picture, name,
 * status text, prominent status, battery views and an optional shortcut button. The id and key
 * strings below are passed to the coder as element ids and custom-data keys, so renaming one
 * changes what the coder targets. bindCard is the entry point. It writes into the caller's coder,
 * calls bindShortcut last and returns the same coder. cardSpec feeds both the card's bind click
 * and the shortcut's content-provider parameters.
 */
package app.core

import com.heytap.mydevices.common.utils.DisplayUtils
import android.content.Context
import android.view.View
import com.heytap.mydevices.common.BaseApplication
import com.oplus.cardparser.utils.DisplayType
import com.oplus.mydevices.domain.entities.model.CardSpec
import com.oplus.mydevices.remotecards.utils.CardsUtils
import com.oplus.smartenginehelper.dsl.DSLCoder
import com.oplus.smartenginehelper.entity.ContentProviderClickEntity

class SingleSmallCardCoder(private val context: Context, private val cardSpec: CardSpec) {

    val imageViewId = "imageIv"
    val nameViewId = "nameTv"
    val statusViewId = "statusTv"
    val cardViewId = "card"
    val shortcutButtonId = "device_card_shortcut_btn"
    val singleBatteryViewId = "singleBatteryView"
    val multiBatteryViewId = "multiBatteryView"
    val prominentHintViewId = "prominentHintTv"
    val prominentViewId = "prominentTv"

    private val iconBgColorKey: String = "iconBgColor"
    private val srcKey: String = "src"
    private val placeholderKey: String = "placeholder"
    private val consumeTouchEventKey: String = "consumeTouchEvent"
    private val textSizeKey: String = "textSize"
    private val selectKey: String = "select"


    /**
     * The button is hidden first, so both early returns leave it hidden. Only the first shortcut
     * whose isSupportShowOnHomeCards is true can be shown.
     */
    private fun bindShortcut(dslCoder: DSLCoder, data: Device) {
        dslCoder.setVisibility(shortcutButtonId, View.GONE)

        if (data.deviceShortCuts.isEmpty()) {
            return
        }

        val shortcut =
            data.deviceShortCuts.find { it.isSupportShowOnHomeCards() } ?: run {
                Logger2.warn(
                    "SingleSmallCardCoder",
                    "can not find shortcut list."
                )
                return
            }

        dslCoder.setVisibility(shortcutButtonId, View.VISIBLE)
        dslCoder.setContentDescription(shortcutButtonId, shortcut.shortcutName)

        // Enabled needs a connection and a shortcut that is not loading, but alpha looks only at
        // the connection. A loading shortcut on a connected device is therefore disabled at full
        // opacity.
        dslCoder.setEnabled(
            shortcutButtonId,
            data.isConnected && !shortcut.isLoading()
        )
        dslCoder.setAlpha(
            shortcutButtonId,
            if (data.isConnected) 1.0f
            else 0.3f
        )
        // state bit 1: the shortcut is selected
        if ((shortcut.state and 1) != 0) {
            // Both branches write select, consumeTouchEvent, src and iconBgColor, so the button's
            // look depends only on shortcut.state. Any state without bit 1 takes the unselected
            // branch.
            dslCoder.setCustomData(shortcutButtonId, selectKey, true)
            dslCoder.setCustomData(shortcutButtonId, consumeTouchEventKey, true)
            dslCoder.setCustomData(
                shortcutButtonId,
                srcKey,
                R.drawable.device_fast_setting_btn_select
            )
            dslCoder.setCustomData(
                shortcutButtonId,
                iconBgColorKey,
                ThemeUtils.getAttrColor(
                    BaseApplication.context,
                    AttrIds.iconBgColor,
                    ColorIds.iconBgColorDefault
                )
            )
        } else {
            dslCoder.setCustomData(shortcutButtonId, selectKey, false)
            dslCoder.setCustomData(shortcutButtonId, consumeTouchEventKey, false)
            dslCoder.setCustomData(
                shortcutButtonId,
                srcKey,
                R.drawable.device_fast_setting_btn_normal
            )
            BaseApplication.context
            dslCoder.setCustomData(
                shortcutButtonId,
                iconBgColorKey,
                0
            )
        }
        // A tap calls the content provider method with the card spec and device id. The backslash
        // stops Kotlin interpolation, so the literal text ${host} is sent as the host parameter.
        dslCoder.setOnClickStartContentProvider(
            shortcutButtonId,
            ContentProviderClickEntity().apply {
                method = "com.oplus.mydevices.clickSingleShortcut"
                uri = "content://com.oplus.mydevices.authority.launcher_cards"
                setParams("com.oplus.cardparser.params.host", "\${host}")
                setParams(
                    "com.oplus.cardparser.params.cardSpec",
                    cardSpec.spec.toString()
                )
                setParams(
                    "com.oplus.cardparser.params.deviceId",
                    data.myDeviceId
                )
            }
        )
    }

    /**
     * Writes every card element for one device, in order: text size, click targets, image, texts,
     * visibility flags, battery data and finally the shortcut.
     */
    fun bindCard(coder: DSLCoder, data: Device): DSLCoder {
        coder.setCustomData(
            nameViewId, textSizeKey,
            DisplayUtils.getTextSize(context)
        )
        // The whole card view gets two click entities: one built for device detail and one built
        // from cardSpec for binding.
        coder
            .setOnClick(
                cardViewId, ClickEntityFactory.createDeviceDetailClick(
                    data
                ),
                ClickEntityFactory.createBindCardClick(
                    cardSpec, data
                )
            )
        // A null or empty picture URL falls back to the placeholder icon resource. Otherwise the
        // URL string itself is passed as the image source.
        if (data.devicePictureUrl.isNullOrEmpty()) {
            Logger2.debug(
                "SingleSmallCardCoder", "reveal all the details packData packData getDevicePictureUrl null"
            )
            coder
                .setImageViewResource(
                    imageViewId, CardsUtils.getDeviceIconPlaceholder()
                )
        } else {
            coder.setImageViewResource(imageViewId, data.devicePictureUrl)
        }
        // The placeholder custom data is written whether or not a URL was set.
        coder.setCustomData(
            imageViewId, placeholderKey, CardsUtils.getDeviceIconResStringPlaceholder()
        )
        Logger2.debug(
            "SingleSmallCardCoder", "reveal all the details packData packData setCustomData"
        )
        coder.setTextViewText(nameViewId, data.deviceName)
        coder
            .setTextViewText(
                statusViewId,
                CarStatusParser.getStatusText(
                    data, context , DisplayType.SMALL_SINGLE_CARD
                )
            )
        // A non-null pair puts first into the hint view and second into the prominent view. When
        // it is null neither text is written, and both views are hidden below.
        val prominentStatus = CarStatusParser.getProminentStatus(data)

        prominentStatus?.let {
            coder.setTextViewText(prominentHintViewId, prominentStatus.first)
            coder.setTextViewText(prominentViewId, prominentStatus.second)
        }

        // Both flags come from the same isShowSingleBattery call, so the status text turns
        // invisible exactly when the single battery view is shown.
        DSLCoderExtKt.setInvisibleIf(
            coder, statusViewId, CarStatusParser.isShowSingleBattery(data)
        )
        DSLCoderExtKt.setVisibleIf(
            coder, singleBatteryViewId, CarStatusParser.isShowSingleBattery(data)
        )
        DSLCoderExtKt.setVisibleIf(
            coder, multiBatteryViewId, CarStatusParser.isShowMultiBattery(data)
        )
        // Both battery views are bound on every call, whether or not they are visible.
        DSLCoderExtKt.bindMinimumBattery(
            coder, singleBatteryViewId, context.getColor(R.color.normal), data
        )
        DSLCoderExtKt.bindMultiBattery(
            coder, multiBatteryViewId, "multi_vertical",
            context.getColor(R.color.normal), data
        )
        // The image and the two prominent text views exclude each other: a non-null
        // prominentStatus hides the image and shows both texts.
        DSLCoderExtKt.setVisibleIf(
            coder, imageViewId, prominentStatus == null
        )
        DSLCoderExtKt.setVisibleIf(
            coder, prominentHintViewId, prominentStatus != null
        )
        DSLCoderExtKt.setVisibleIf(
            coder, prominentViewId, prominentStatus != null
        )

        bindShortcut(coder, data)

        return coder
    }


}
