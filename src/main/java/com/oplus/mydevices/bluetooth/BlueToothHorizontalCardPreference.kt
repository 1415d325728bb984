/*
 * Shows one Bluetooth device as a horizontal card preference: an icon chosen by device type, the
 * device name, styling by connection state and a battery indicator. Callers push state through the
 * set methods, which store it and call notifyChanged only when the value actually changes. Each
 * bind then looks up the views in the holder, caches them in the view fields, and reapplies the
 * name, the connection styling and the battery in that order. The refresh and style helpers read
 * only those cached fields, so they change nothing until a bind has run.
 */
package com.oplus.mydevices.bluetooth

import app.core.AttrIds
import app.core.DrawableIds
import app.core.LayoutIds
import app.core.AppLogger
import androidx.preference.PreferenceViewHolder
import app.core.TipPopup
import app.core.ViewIds

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.coui.appcompat.preference.COUIPreference
import com.oplus.mydevices.domain.entities.device.ConnectState

internal class BlueToothHorizontalCardPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = AttrIds.horizontalCardPreferenceStyle,
) : COUIPreference(context, attrs, defStyleAttr) {
    /**
     * These view references are null before the first bind; initView assigns the first five on
     * every bind, and the helpers use safe calls, so they skip work while a reference is null.
     */
    var deviceIconView: ImageView? = null
    var deviceNameView: TextView? = null
    var batteryLayout: ConstraintLayout? = null
    var batteryProgress: ProgressBar? = null
    var batteryText: TextView? = null
    var chargeIcon: ImageView? = null
    private var deviceName = ""
    /**
     * The generic type, which initView draws with the headphone icon.
     */
    private var deviceIconType = DEVICE_ICON_OTHER
    private var connectState: ConnectState? = ConnectState.DISCONNECTED
    /**
     * -1 lies outside 0..100, so the battery row stays hidden until a real level is set.
     */
    private var batteryPower = -1
    var cardHelper: TipPopup

    init {
        setLayoutResource(LayoutIds.bluetooth_horizontal_card_preference)

        // The popup is created once per preference and is set to appear on touch.
        cardHelper = TipPopup(context, 8)
        cardHelper.setShowOnTouch(true)
    }

    private fun refreshBattery() {
        AppLogger.writer.log(TAG, "dealWithBatteryStatus, mBatteryIconFl = $batteryLayout, mBatteryPower = $batteryPower")
        // The battery shows only for a level in 0..100 while connected or connecting; for example,
        // level 50 with DISCONNECTED, or level 101 with CONNECTED, hides the row.
        val batteryVisible = batteryPower in 0..100 &&
            (connectState == ConnectState.CONNECTED || connectState == ConnectState.CONNECTING)
        batteryLayout?.let { layout ->
            layout.visibility = if (batteryVisible) View.VISIBLE else View.GONE
            if (layout.visibility == View.VISIBLE) {
                batteryProgress?.let { bar ->
                    val lowBattery = batteryPower <= 20
                    bar.progressDrawable = bar.context.getDrawable(
                        if (lowBattery) DrawableIds.battery_progress_low else DrawableIds.battery_progress_normal,
                    )
                    bar.progress = batteryPower
                }
                batteryText?.text = batteryPower.toString()
            }
        }
    }

    private fun refreshConnectStatus() {
        AppLogger.writer.log(TAG, "dealWithConnectStatus, mConnectState = $connectState")
        // DISCONNECTED and DISCONNECTING dim the card, CONNECTED enables it, and CONNECTING uses
        // the disabled style, which sets the same values as the dimmed one; a null state only logs
        // and leaves the current styling in place.
        when (connectState) {
            ConnectState.DISCONNECTED, ConnectState.DISCONNECTING -> {
                applyDimmedStyle()
            }

            ConnectState.CONNECTED -> {
                applyEnabledStyle()
            }

            ConnectState.CONNECTING -> {
                applyDisabledStyle()
            }

            else -> {
                AppLogger.writer.log(TAG, "initView else")
            }
        }
    }

    private fun refreshDeviceName() {
        deviceNameView?.text = deviceName
        AppLogger.writer.log(TAG, "mDeviceNameTv is $deviceName")
    }

    private fun initView(holder: PreferenceViewHolder) {
        val iconBracelet = holder.findViewById(ViewIds.icon_bracelet)
        val iconEarphones = holder.findViewById(ViewIds.icon_earphones)
        val iconHeadphone = holder.findViewById(ViewIds.icon_headphone)
        val iconPen = holder.findViewById(ViewIds.icon_pen)
        val iconWatch = holder.findViewById(ViewIds.icon_watch)
        // All five icons are hidden first so that only the one chosen below stays visible, even if
        // this holder was earlier bound with another type.
        for (icon in listOf(iconBracelet, iconEarphones, iconHeadphone, iconPen, iconWatch)) {
            icon?.visibility = View.GONE
        }
        // Unknown type codes fall back to the headphone icon, the same as DEVICE_ICON_OTHER.
        val iconView = when (deviceIconType) {
            DEVICE_ICON_OTHER -> iconHeadphone
            DEVICE_ICON_EARPHONES -> iconEarphones
            DEVICE_ICON_BRACELET -> iconBracelet
            DEVICE_ICON_PEN -> iconPen
            DEVICE_ICON_WATCH -> iconWatch
            else -> iconHeadphone
        }
        iconView.visibility = View.VISIBLE
        // These casts assume the layout holds views of these types under these ids; a view of
        // another type makes the cast throw.
        deviceIconView = iconView as ImageView
        deviceNameView = holder.findViewById(ViewIds.device_name) as TextView
        batteryLayout = holder.findViewById(ViewIds.battery_icon_layout) as ConstraintLayout
        batteryProgress = holder.findViewById(ViewIds.electricity_progress) as ProgressBar
        batteryText = holder.findViewById(ViewIds.device_electricity) as TextView
        AppLogger.writer.log(
            TAG, "initView, mDeviceIconIV = $deviceIconView" +
                ", mDeviceNameTv = $deviceNameView" +
                ", mBatteryIconFl = $batteryLayout" +
                ", mElectricityProgress = $batteryProgress" +
                ", mDeviceElectricityTv = $batteryText" +
                ", mDeviceChargeIv = $chargeIcon",
        )
    }

    private fun applyEnabledStyle() {
        // The icon is restyled inside the name block, so its alpha changes only when the name view
        // is bound as well.
        deviceNameView?.apply {
            isEnabled = true
            deviceIconView?.apply {
                imageAlpha = 255
                alpha = 1f
            }
        }
    }

    private fun applyDisabledStyle() {
        deviceNameView?.apply {
            isEnabled = false
            deviceIconView?.apply {
                imageAlpha = 127
                alpha = 0.5f
            }
        }
    }

    private fun applyDimmedStyle() {
        deviceNameView?.apply {
            isEnabled = false
            deviceIconView?.apply {
                imageAlpha = 127
                alpha = 0.5f
            }
        }
    }

    /**
     * super binds first; initView must then run before the refresh calls, because they read the
     * view fields it sets.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        AppLogger.writer.log(TAG, "onBindViewHolder")
        super.onBindViewHolder(holder)
        initView(holder)
        refreshDeviceName()
        refreshConnectStatus()
        refreshBattery()
    }

    fun setBatteryPower(power: Int) {
        AppLogger.writer.log(TAG, "setBatteryPower, mBatteryPower = $power")
        // An equal value returns without notifyChanged, so repeating an update causes no rebind; a
        // changed level is drawn on the next bind by refreshBattery.
        if (batteryPower != power) {
            batteryPower = power
            notifyChanged()
        }
    }

    fun setConnectState(state: ConnectState?) {
        // Besides notifyChanged, the new state is applied at once to any views cached from the
        // last bind.
        if (connectState != state) {
            connectState = state
            refreshConnectStatus()
            notifyChanged()
        }
    }

    fun setDeviceName(name: String) {
        if (deviceName != name) {
            deviceName = name
            notifyChanged()
        }
    }

    fun setDeviceIconType(type: Int) {
        if (deviceIconType != type) {
            deviceIconType = type
            notifyChanged()
        }
    }

    /**
     * Type codes accepted by setDeviceIconType and matched in initView.
     */
    companion object {
        const val DEVICE_ICON_OTHER = 2000
        const val DEVICE_ICON_EARPHONES = 2001
        const val DEVICE_ICON_BRACELET = 2002
        const val DEVICE_ICON_PEN = 2003
        const val DEVICE_ICON_WATCH = 2004
        private const val TAG = "BlueToothHorizontalCardPreference"
    }
}
