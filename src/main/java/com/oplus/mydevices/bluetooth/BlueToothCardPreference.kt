/*
 * A preference row that shows one Bluetooth device as a card: an icon picked by device type, the
 * device name, a style for the connection state, and a battery bar with a number. Setters store
 * the new value and call notifyChanged, which makes the list rebind the row. Each bind runs
 * onBindViewHolder, which looks the views up again through initView and caches them in fields. It
 * then applies the name, the connection style and the battery state, in that order. initView must
 * run first, because the other steps work only on the cached views and skip them while they are
 * null.
 */
package com.oplus.mydevices.bluetooth

import app.core.AttrIds
import app.core.DrawableIds
import app.core.LayoutIds
import app.core.AppLogger
import androidx.preference.PreferenceViewHolder
import app.core.ViewIds
import app.core.TipPopup
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.coui.appcompat.preference.COUIPreference
import com.oplus.mydevices.domain.entities.device.ConnectState

class BlueToothCardPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = AttrIds.preferenceStyle,
) : COUIPreference(context, attrs, defStyleAttr) {

    /**
     * The view fields are filled by initView on each bind; until the first bind they are null, and
     * the style and battery methods leave them alone.
     */
    var mDeviceIconIV: ImageView? = null

    var mDeviceNameTv: TextView? = null

    var mBatteryIconFl: ConstraintLayout? = null

    var mElectricityProgress: ProgressBar? = null

    var mDeviceElectricityTv: TextView? = null

    var mDeviceChargeIv: ImageView? = null

    var mDeviceName = ""

    /**
     * The default of 2000 maps to the "other" icon in initView, and any value outside 2000..2004
     * falls back to that same icon.
     */
    var mDeviceType = 2000

    var mConnectState: ConnectState? = ConnectState.DISCONNECTED

    /**
     * -1 means there is no reading; only a value in 0..100 lets dealWithBatteryStatus show the
     * battery layout.
     */
    var mBatteryPower = -1

    var mPopupWindow: TipPopup? = null

    init {
        // 设置布局资源
        setLayoutResource(LayoutIds.bluetooth_card_preference)
        mPopupWindow = TipPopup(context, 8).apply { setShowOnTouch(true) }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        AppLogger.logger.log(TAG, "onBindViewHolder")
        super.onBindViewHolder(holder)
        // Views are looked up again on every bind because the holder can differ between binds, and
        // the three dealWith calls below rely on the fields set here.
        initView(holder)
        dealWithDeviceName()
        dealWithConnectStatus()
        dealWithBatteryStatus()
    }

    /**
     * 处理电量状态
     */
    fun dealWithBatteryStatus() {
        AppLogger.logger.log(
            TAG,
            "dealWithBatteryStatus, mBatteryIconFl = $mBatteryIconFl, mBatteryPower = $mBatteryPower"
        )

        var isShowBatteryInfo = false
        // Battery info shows only for a reading in 0..100 while the state is CONNECTED or
        // CONNECTING; for example, 50 while DISCONNECTED or -1 while CONNECTED hides the whole
        // layout.
        if (mBatteryPower in 0..100
        ) {
            isShowBatteryInfo = mConnectState == ConnectState.CONNECTED || mConnectState == ConnectState.CONNECTING
        }

        mBatteryIconFl?.let {
            it.visibility = if (isShowBatteryInfo) View.VISIBLE else View.GONE
            if (it.visibility == View.VISIBLE) {
                mElectricityProgress?.let { progress ->
                    val drawableID =
                        if (mBatteryPower <= 20) {
                            DrawableIds.battery_progress_low
                        } else {
                            DrawableIds.battery_progress_normal
                        }
                    progress.progressDrawable = progress.context.getDrawable(drawableID)
                    progress.progress = mBatteryPower
                }
                // When the layout is hidden, the label and bar are not touched, so they keep their
                // last shown values until the next visible update.
                mDeviceElectricityTv?.text = mBatteryPower.toString()
            }
        }
    }

    /**
     * 处理连接状态
     */
    fun dealWithConnectStatus() {
        AppLogger.logger.log(TAG, "dealWithConnectStatus, mConnectState = $mConnectState")
        // A null state, or any state not listed here, leaves the cached views in whatever style
        // they already had.
        when (mConnectState) {
            ConnectState.CONNECTED -> {
                applyConnectedStyle()
            }

            ConnectState.CONNECTING -> {
                applyConnectingStyle()
            }

            ConnectState.DISCONNECTED, ConnectState.DISCONNECTING -> {
                applyDisconnectedStyle()
            }

            else -> {
                AppLogger.logger.log(TAG, "initView else")
            }
        }
    }

    /**
     * 配置设备名称
     */
    fun dealWithDeviceName() {
        mDeviceNameTv?.let {
            it.text = mDeviceName
        }
        AppLogger.logger.log(TAG, "mDeviceNameTv is $mDeviceName")
    }

    /**
     * 初始化UI
     */
    fun initView(holder: PreferenceViewHolder) {
        val headsetIcon = holder.findViewById(ViewIds.device_icon_headset)
        val vrIcon = holder.findViewById(ViewIds.device_icon_vr)
        val otherIcon = holder.findViewById(ViewIds.device_icon_other)
        val penIcon = holder.findViewById(ViewIds.device_icon_pen)
        val keyboardIcon = holder.findViewById(ViewIds.device_icon_keyboard)
        var deviceIcon = otherIcon
        // 2000 and any unmatched type keep the "other" icon assigned just above.
        when (mDeviceType) {
            2002 ->
                deviceIcon = headsetIcon

            2001 ->
                deviceIcon = vrIcon

            2000 ->
                deviceIcon = otherIcon

            2003 ->
                deviceIcon = penIcon

            2004 ->
                deviceIcon = keyboardIcon
        }

        // 只显示当前设备类型对应的图标
        for (icon in listOf(headsetIcon, vrIcon, otherIcon, penIcon, keyboardIcon)) {
            // The identity check matches the single view chosen above, and every other icon is set
            // to GONE, so only one icon takes the slot.
            icon.visibility = if (icon === deviceIcon) View.VISIBLE else View.GONE
        }

        mDeviceIconIV = deviceIcon as ImageView
        mDeviceNameTv = holder.findViewById(ViewIds.device_name) as TextView
        mBatteryIconFl = holder.findViewById(ViewIds.battery_icon_layout) as ConstraintLayout
        mElectricityProgress = holder.findViewById(ViewIds.electricity_progress) as ProgressBar
        mDeviceElectricityTv = holder.findViewById(ViewIds.device_electricity) as TextView

        AppLogger.logger.log(
            TAG,
            "initView, mDeviceIconIV = $mDeviceIconIV, " +
                    "mDeviceNameTv = $mDeviceNameTv, " +
                    "mBatteryIconFl = $mBatteryIconFl, " +
                    "mElectricityProgress = $mElectricityProgress, " +
                    "mDeviceElectricityTv = $mDeviceElectricityTv, " +
                    "mDeviceChargeIv = $mDeviceChargeIv"
        )
    }

    fun setBatteryPower(value: Int) {
        AppLogger.logger.log(TAG, "setBatteryPower, mBatteryPower = $value")
        if (this.mBatteryPower != value) {
            this.mBatteryPower = value
            // notifyChanged asks the list to rebind this row, which repaints it from the stored
            // fields; an equal value skips this to avoid a needless rebind.
            notifyChanged()
        }
    }

    fun setConnectState(value: ConnectState?) {
        if (this.mConnectState != value) {
            // Styles are applied to the cached views at once, then notifyChanged() is called. Nothing happens
            // when the state is unchanged.
            this.mConnectState = value
            dealWithConnectStatus()
            notifyChanged()
        }
    }

    fun setDeviceName(value: String) {
        if (this.mDeviceName != value) {
            this.mDeviceName = value
            notifyChanged()
        }
    }

    fun setDeviceType(value: Int) {
        if (this.mDeviceType != value) {
            // A new type takes effect only at the next bind, where initView picks the matching
            // icon.
            this.mDeviceType = value
            notifyChanged()
        }
    }

    /**
     * 应用已连接的样式
     */
    fun applyConnectedStyle() {
        // Connected means an enabled name and a fully opaque icon; the icon is styled inside the
        // name-view check, so it stays unchanged while the name view is not cached.
        mDeviceNameTv?.let {
            it.isEnabled = true

            // 应用图标样式
            mDeviceIconIV?.let { iconView ->
                iconView.imageAlpha = 255
                iconView.alpha = 1f
            }
        }
    }

    /**
     * 应用连接中的样式
     */
    fun applyConnectingStyle() {
        mDeviceNameTv?.let {
            it.isEnabled = false

            // 应用图标样式
            mDeviceIconIV?.let { iconView ->
                iconView.imageAlpha = 127
                iconView.alpha = 0.5f
            }
        }
    }

    /**
     * 应用未连接/正在断开的样式
     */
    fun applyDisconnectedStyle() {
        // DISCONNECTED and DISCONNECTING share the dimmed look of CONNECTING: the name is disabled
        // and the icon is set to imageAlpha 127 and view alpha 0.5.
        mDeviceNameTv?.let {
            it.isEnabled = false

            // 应用图标样式
            mDeviceIconIV?.let { iconView ->
                iconView.imageAlpha = 127
                iconView.alpha = 0.5f
            }
        }
    }

    companion object {
        private const val TAG = "BlueToothCardPreference"
    }
}
