/*
 * Works out which device option cards the more-device-types panel shows, as View visibility
 * constants, from one snapshot of device flags. refresh builds a DeviceConfig from the device and
 * flavor utilities and passes it to buildVisibility. buildVisibility runs a fixed chain of pure
 * functions, and each one returns a copied DeviceVisibility, so a later step overrides an earlier
 * one for the same card. The results are published through three LiveData values. The two id
 * helpers return the card ids in their order for each layout mode.
 */
package com.oplus.mydevices.deviceui.devicetypes

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.heytap.mydevices.common.BaseApplication
import com.heytap.mydevices.common.utils.APPFeatureUtils
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.FlavorUtils

/**
 * ViewModel deciding which device option cards the more-device-types panel shows.
 */
class MoreDeviceTypesPanelViewModel : ViewModel() {

    /** Which layout variant to use (standard vs no-iPhone). */
    enum class LayoutMode { STANDARD, NO_IPHONE }

    /** All device feature flags needed to decide visibility. */
    data class DeviceConfig(
        val isTablet: Boolean,
        val isPhoneDevice: Boolean,
        val isDomestic: Boolean,
        val isFold: Boolean,
        val isLightLowOS: Boolean,
        val isLightOS: Boolean,
        val isCarSupported: Boolean,
        val isMultiScreenSupported: Boolean,
        val isKeywordSupported: Boolean,
        val layoutMode: LayoutMode,
    ) {
        /**
         * True for every non-fold device, and for a fold device only when remap display is
         * disabled. A plain phone therefore counts as fold-allowed.
         */
        val isFoldAllowed: Boolean get() = !isFold || DevicePropUtils.isFoldRemapDisplayDisabled()

        val isStandard: Boolean get() = layoutMode == LayoutMode.STANDARD
    }

    /** Visibility state for all device option cards. */
    data class DeviceVisibility(
        val padVisibility: Int = View.VISIBLE,
        val macVisibility: Int = View.VISIBLE,
        val iphoneVisibility: Int = View.VISIBLE,
        val tvVisibility: Int = View.VISIBLE,
        val watchVisibility: Int = View.VISIBLE,
        val carVisibility: Int = View.VISIBLE,
        val headsetVisibility: Int = View.VISIBLE,
        val healthVisibility: Int = View.VISIBLE,
        val smartHomeVisibility: Int = View.VISIBLE,
        val penVisibility: Int = View.VISIBLE,
        val keyboardVisibility: Int = View.GONE,
    )

    // region LiveData
    private val _deviceVisibility = MutableLiveData<DeviceVisibility>()
    /**
     * Returns the backing MutableLiveData itself, so callers can also post values into it.
     */
    val deviceVisibility: MutableLiveData<DeviceVisibility> get() = _deviceVisibility

    private val _compactMode = MutableLiveData<Boolean>()
    val compactMode: MutableLiveData<Boolean> get() = _compactMode

    private val _tabletMode = MutableLiveData<Boolean>()
    val tabletMode: MutableLiveData<Boolean> get() = _tabletMode
    // endregion

    /** Applies all visibility rules for [config] to the default visibility state. */
    fun buildVisibility(config: DeviceConfig): DeviceVisibility {
        // Order matters because each step copies its input and the last write to a card wins. For
        // example, applyCarLayout runs last, so its GONE for keyboard on light-OS tablets beats
        // the VISIBLE set by applyTvLayout. Worked case: standard, domestic, non-fold phone with
        // car and multi-screen support and no keyboard support. Every card stays VISIBLE except
        // pen and keyboard, which end GONE.
        return DeviceVisibility().let { v ->
            val v0 = applyPadLayout(v, config)
            val v1 = applyStandardLayout(v0, config)
            val v2 = applyLayoutByMode(v1, config)
            val v3 = applyTvLayout(v2, config)
            val v4 = applyHeadsetLayout(v3, config)
            applyCarLayout(v4, config)
        }
    }

    /**
     * In standard mode only an unsupported car changes anything: the car card turns INVISIBLE and
     * keeps its slot. In no-iPhone mode, no car support or a low-ability phone removes both the
     * iPhone and car cards with GONE.
     */
    fun applyStandardLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        return when {
            c.isStandard && !c.isCarSupported -> v.copy(carVisibility = View.INVISIBLE)
            c.isStandard -> v
            !c.isCarSupported || (c.isPhoneDevice && c.isLightLowOS) ->
                v.copy(iphoneVisibility = View.GONE, carVisibility = View.GONE)
            else -> v
        }
    }

    /** Layout rules for domestic builds. */
    fun applyFoldLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Tablets always hide health and smart home and show keyboard. In standard mode the iPhone
        // card stays visible and watch and car keep their slots. In no-iPhone mode those three are
        // removed.
        return if (c.isTablet) {
            v.copy(
                iphoneVisibility = if (c.isStandard) View.VISIBLE else View.GONE,
                watchVisibility = if (c.isStandard) View.INVISIBLE else View.GONE,
                carVisibility = if (c.isStandard) View.INVISIBLE else View.GONE,
                healthVisibility = View.GONE,
                smartHomeVisibility = View.GONE,
                keyboardVisibility = View.VISIBLE,
            )
        } else if (c.isFoldAllowed) {
            // Non-tablet, fold-allowed devices (any non-fold phone included) lose the pen card.
            v.copy(penVisibility = View.GONE)
        } else {
            v
        }
    }

    /** Layout rules for non-domestic builds. */
    fun applyNoIphoneLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Sets the car card here whatever applyStandardLayout chose before. Example: no-iPhone
        // mode with an unsupported car gives GONE at that step, but INVISIBLE here.
        val withBasics = v.copy(
            watchVisibility = View.GONE,
            carVisibility = if (c.isStandard) View.GONE else View.INVISIBLE,
            healthVisibility = View.GONE,
            smartHomeVisibility = View.GONE,
        )
        return when {
            // Tablet overrides sit on top of withBasics, so car ends INVISIBLE in both modes and
            // keyboard is shown.
            c.isTablet -> withBasics.copy(
                iphoneVisibility = if (c.isStandard) View.VISIBLE else View.GONE,
                watchVisibility = if (c.isStandard) View.INVISIBLE else View.GONE,
                carVisibility = View.INVISIBLE,
                keyboardVisibility = View.VISIBLE,
            )
            c.isFoldAllowed -> withBasics.copy(penVisibility = View.GONE)
            else -> withBasics
        }
    }

    fun applyPadLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Only no-iPhone mode changes anything here: the iPhone card becomes INVISIBLE so its slot
        // stays reserved. Later steps may still turn it GONE or VISIBLE.
        return v.copy(iphoneVisibility = if (c.isStandard) v.iphoneVisibility else View.INVISIBLE)
    }

    fun applyLayoutByMode(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Domestic builds take the fold rules and all other builds take the no-iPhone rules. Only
        // one of the two runs.
        return if (c.isDomestic) applyFoldLayout(v, c) else applyNoIphoneLayout(v, c)
    }

    fun applyTvLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Shows the keyboard card when isKeywordSupported is set. A later step can still remove
        // it.
        return if (c.isKeywordSupported) v.copy(keyboardVisibility = View.VISIBLE) else v
    }

    fun applyCarLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Standard-mode low-ability phones lose the iPhone and car cards here, even though
        // applyStandardLayout left them alone in standard mode.
        val withMobile = if (c.isStandard && c.isPhoneDevice && c.isLightLowOS)
            v.copy(iphoneVisibility = View.GONE, carVisibility = View.GONE) else v
        // Runs last, so on light-OS tablets pen and keyboard are GONE, overriding the tablet
        // branches that showed keyboard.
        return if (c.isTablet && c.isLightOS) {
            withMobile.copy(penVisibility = View.GONE, keyboardVisibility = View.GONE)
        } else {
            withMobile
        }
    }

    fun applyHeadsetLayout(v: DeviceVisibility, c: DeviceConfig): DeviceVisibility {
        // Without multi-screen support the pad and mac cards are removed.
        return if (!c.isMultiScreenSupported) v.copy(padVisibility = View.GONE, macVisibility = View.GONE) else v
    }

    // region public API

    /** Reads the device flags for [context] and builds the corresponding [DeviceConfig]. */
    fun createDeviceConfig(context: Context, mode: LayoutMode): DeviceConfig {
        // Reads every flag once so a single build works on one consistent snapshot.
        // isKeywordSupported needs both remap display enabled and keyboard connect support.
        return DeviceConfig(
            isTablet = DevicePropUtils.isTabletDevice(),
            isPhoneDevice = DevicePropUtils.isPhoneDevice(),
            isDomestic = FlavorUtils.isDomestic(),
            isFold = DevicePropUtils.isFoldDevice(),
            isLightLowOS = DevicePropUtils.isAbilityLevel2(),
            isLightOS = DevicePropUtils.isAbilityLevelSupported(),
            isCarSupported = DevicePropUtils.isCarConnectSettingsAvailable(context),
            isMultiScreenSupported = DevicePropUtils.isSupportMultiScreen(context),
            isKeywordSupported = DevicePropUtils.isFoldRemapDisplayEnabled() &&
                APPFeatureUtils.isOafKeyboardConnectSupported(context),
            layoutMode = mode,
        )
    }

    /** Builds a fresh [DeviceConfig] and refreshes all LiveData from it. */
    fun refresh(noIphone: Boolean) {
        val context = BaseApplication.context
        val mode = if (noIphone) LayoutMode.NO_IPHONE else LayoutMode.STANDARD
        val cfg = createDeviceConfig(context, mode)

        // setValue must be called on the main thread and notifies active observers right away. As
        // a result, a deviceVisibility observer already sees the new tabletMode but still sees the
        // old compactMode.
        _tabletMode.value = cfg.isTablet
        _deviceVisibility.value = buildVisibility(cfg)
        // Compact only in no-iPhone mode on non-tablets. Any tablet, or standard mode, gives
        // false.
        _compactMode.value = !cfg.isStandard && !cfg.isTablet
    }

    /** Ordered card view ids for the given layout mode. */
    fun getLayoutIconIds(noIphone: Boolean): IntArray =
        if (noIphone)
            /**
             * No-iPhone order moves watch and health ahead of the iPhone card, which goes to the
             * end. Standard order keeps iPhone third.
             */
            intArrayOf(R.id.pad_device_id_layout, R.id.mac_device_id_layout, R.id.watch_device_id_layout, R.id.car_device_id_layout, R.id.health_device_id_layout, R.id.iphone_device_id_layout)
        else
            intArrayOf(R.id.pad_device_id_layout, R.id.mac_device_id_layout, R.id.iphone_device_id_layout, R.id.car_device_id_layout, R.id.watch_device_id_layout, R.id.health_device_id_layout)

    /** Card view ids of the leading device types for the given layout mode. */
    fun getDeviceTypeIds(noIphone: Boolean): List<Int> =
        if (noIphone)
            /**
             * The first three cards: the iPhone card is third in standard mode, and the car card
             * takes that place in no-iPhone mode.
             */
            listOf(R.id.pad_device_id_layout, R.id.mac_device_id_layout, R.id.car_device_id_layout)
        else
            listOf(R.id.pad_device_id_layout, R.id.mac_device_id_layout, R.id.iphone_device_id_layout)

    // endregion
}
