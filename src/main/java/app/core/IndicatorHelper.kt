package app.core

import android.content.Context
import android.view.View
import com.oplus.mydevices.domain.entities.cards.CastStatus
import com.oplus.mydevices.domain.entities.cards.ConnectStateCategory
import com.oplus.mydevices.domain.entities.cards.DeviceAbnormalState
import com.oplus.mydevices.domain.entities.cards.IndicatorLightColor
import com.oplus.mydevices.domain.entities.cards.IndicatorType
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData
import com.oplus.mydevices.domain.entities.device.DeviceType
import com.oplus.mydevices.domain.entities.model.CategoryCode
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.homecard.view.IndicatorButtonView
import com.oplus.mydevices.quickapp.homecard.view.IndicatorLightView

/**
 * Drives the indicator of a device card: the toggle button for [IndicatorType.IMAGE] and the
 * color light for [IndicatorType.LIGHT].
 */
internal class IndicatorHelper(
    private val context: Context,
    private val indicatorButton: IndicatorButtonView,
    private val indicatorLight: IndicatorLightView,
    private val quickAppCardAction: QuickAppCardAction,
) {

    /**
     * Set by bind and resolveCastStatus and read by the click listener; when categoryCode is null,
     * a click only logs a warning.
     */
    private var deviceId: String? = null
    private var deviceType: DeviceType? = null
    private var categoryCode: CategoryCode? = null

    /**
     * Whether the last bound device was in an abnormal state; forces the button state to be
     * re-applied in [bind] once the device is back to normal.
     */
    private var wasAbnormal = false

    /** Toggles the device's status when the indicator button is clicked. */
    fun bindClick() {
        // Setting a listener replaces the previous one, so the repeated calls from applyCastStatus
        // leave exactly one listener.
        indicatorButton.setOnClickListener {
            deviceId?.let { deviceId ->
                categoryCode?.let { categoryCode ->
                    handleClick(deviceId, categoryCode.powerKey)
                } ?: Logger2.warn("IndicatorHelper", "categoryCode is null, cannot handle click")
            } ?: Logger2.warn("IndicatorHelper", "deviceId is null, cannot handle click")
        }
    }

    /**
     * Resolves the indicator status from the device's status shortcut, or [CastStatus.DISABLED]
     * when the shortcut is missing, its value is unknown, or the device is not connected.
     */
    private fun resolveCastStatus(deviceData: QuickCardDeviceData): CastStatus {
        val category = categoryFor(deviceData.type)
        // Stored as a side effect, so only the IMAGE path gives the click handler a category to
        // send.
        categoryCode = category
        val statusKey = category.statusKey
        val shortcut = deviceData.shortcuts.find { it.id == statusKey }
        // A missing shortcut or a disconnected device disables the button before the shortcut
        // state is read.
        if (shortcut == null) return CastStatus.DISABLED
        if (!isConnected(deviceData)) return CastStatus.DISABLED
        val state = shortcut.state
        return when (state) {
            is Boolean -> if (state) CastStatus.ON else CastStatus.OFF
            is Int, is Long -> {
                // Numeric states of a "TV" device are decoded in multi mode; all other types use
                // single mode.
                val isMulti = deviceData.type == "TV"
                CastStatus.fromValue(state, isMulti) ?: run {
                    Logger2.warn("IndicatorHelper", "Unknown castStatus: $state")
                    CastStatus.DISABLED
                }
            }
            else -> {
                Logger2.info("IndicatorHelper", "currentValue: is not bool or int, value=$state")
                CastStatus.DISABLED
            }
        }
    }

    private fun isConnected(deviceData: QuickCardDeviceData): Boolean {
        val displayState = deviceData.displayState
        // A missing display state counts as disconnected, which disables the button.
        if (displayState == null) {
            Logger2.warn("IndicatorHelper", "displayState is null for device: ${deviceData.id}, using default disconnected state")
            return false
        }
        return displayState.connectStateCategory == ConnectStateCategory.CONNECTED
    }

    /**
     * Switches the button to its transient OPENING/CLOSING state and sends the toggle for the
     * device; clicks in any other state are ignored.
     */
    private fun handleClick(id: String, eventCode: String) {
        val current = indicatorButton.getCurrentState()
        // Only OFF and ON can be toggled, so clicks while OPENING, CLOSING or DISABLED are dropped
        // and a double click sends one command.
        val next = toggleStatus[current] ?: run {
            Logger2.warn("IndicatorHelper", "Cannot click in current status: $current")
            return
        }
        // The button goes to its disabled transient state before the command is sent, which blocks
        // further clicks until the next bind.
        applyCastStatus(next)
        // true asks to turn the device on (OFF to OPENING), false asks to turn it off (ON to
        // CLOSING).
        val status = next == CastStatus.OPENING
        quickAppCardAction.onClickDot(id, eventCode, status)
        Logger2.info("IndicatorHelper", "Handle indicator click: deviceId=$id, eventCode=$eventCode, status=$status")
    }

    /**
     * Shows the abnormal state: IMAGE disables the indicator button and hides the light, LIGHT
     * hides the button.
     */
    private fun applyAbnormalState(type: IndicatorType) {
        when (type) {
            IndicatorType.IMAGE -> {
                indicatorButton.setState(CastStatus.DISABLED, false)
                indicatorLight.visibility = View.GONE
            }
            IndicatorType.LIGHT -> indicatorButton.visibility = View.GONE
            else -> {}
        }
    }

    private fun applyCastStatus(status: CastStatus) {
        when (status) {
            CastStatus.DISABLED -> {
                indicatorButton.setState(status, false)
            }
            CastStatus.OFF, CastStatus.ON -> {
                // Only the settled states re-attach the click listener and enable the button.
                bindClick()
                indicatorButton.setState(status, true)
            }
            CastStatus.OPENING, CastStatus.CLOSING -> {
                indicatorButton.setState(status, false)
            }
            else -> {}
        }
    }

    fun bind(deviceData: QuickCardDeviceData) {
        // The id and type are stored before the null check, so a click after an early return still
        // uses the latest device.
        deviceId = deviceData.id
        deviceType = deviceData.deviceType
        val displayState = deviceData.displayState
        if (displayState == null) {
            Logger2.warn("IndicatorHelper", "displayState is null for device: ${deviceData.id}, using default state")
            return
        }
        indicatorButton.deviceType = deviceData.deviceType

        // An abnormal device skips switchView and status resolution, leaving the views as
        // applyAbnormalState set them.
        if (deviceData.abnormalState != DeviceAbnormalState.NONE) {
            applyAbnormalState(displayState.indicatorType)
            wasAbnormal = true
            return
        }
        // Captured before the reset so the IMAGE branch can force a re-apply after recovery.
        val abnormalBefore = wasAbnormal
        wasAbnormal = false

        switchView(displayState.indicatorType)
        when (displayState.indicatorType) {
            IndicatorType.IMAGE -> {
                val status = resolveCastStatus(deviceData)
                // re-apply on a changed status, and always after recovering from the abnormal state
                if (indicatorButton.getCurrentState() != status || abnormalBefore) {
                    applyCastStatus(status)
                }
            }
            IndicatorType.LIGHT -> {
                // Cleared so a click on the hidden button cannot send a command with a stale
                // category.
                categoryCode = null
                indicatorButton.visibility = View.GONE
                // A color with no mapped resource shows as disconnected.
                val colorRes = colorByLight[displayState.indicatorLightColor] ?: ColorRes.lightDisconnect
                indicatorLight.setColor(context.resources.getColor(colorRes, context.theme))
                indicatorLight.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /** Shows the indicator view for [type] and hides the other one. */
    private fun switchView(type: IndicatorType) {
        when (type) {
            IndicatorType.IMAGE -> {
                // Visibility is only written when it differs from the target value.
                if (indicatorLight.visibility != View.GONE) indicatorLight.visibility = View.GONE
                if (indicatorButton.visibility != View.VISIBLE) indicatorButton.visibility = View.VISIBLE
            }
            IndicatorType.LIGHT -> {
                if (indicatorButton.visibility != View.GONE) indicatorButton.visibility = View.GONE
                if (indicatorLight.visibility != View.VISIBLE) indicatorLight.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    private companion object {

        /** Derives the [CategoryCode] from the quick-app device type; unmapped types collapse to OTHER. */
        val categoryByKey = mapOf(
            "CAMERA" to CategoryCode.CAMERA,
            "TV" to CategoryCode.TV,
            "AIR_CONDITIONER" to CategoryCode.AIR_CONDITIONING,
            "LAMP" to CategoryCode.TABLE_LAMP
        )

        /**
         * For example, "LAMP" gives TABLE_LAMP, and any type outside the map, such as "FAN", gives
         * OTHER.
         */
        fun categoryFor(s: String) = categoryByKey[s] ?: CategoryCode.OTHER

        /** Color resources per light color; the disconnect color is the fallback for any unmapped value. */
        val colorByLight = mapOf(
            IndicatorLightColor.CONNECT to ColorRes.lightConnect,
            IndicatorLightColor.DISCOVER to ColorRes.lightDiscover,
            IndicatorLightColor.DISCONNECT to ColorRes.lightDisconnect
        )

        /** Maps a settled indicator status to its transient toggled state; other states cannot be clicked. */
        val toggleStatus = mapOf(
            CastStatus.OFF to CastStatus.OPENING,
            CastStatus.ON to CastStatus.CLOSING
        )
    }
}
