/*
 * A horizontal ConstraintLayout card for a Bluetooth device. It inflates a fixed layout and shows
 * one of five icon views, chosen by a secondary type code. It also shows a battery bar, a
 * disconnected indicator or an unknown-battery indicator, depending on the connection state and
 * the battery level. Each setter stores its value and redraws only when the value changes.
 * setDeviceSecondaryType reruns initView, which looks up the views again, picks the icon and calls
 * renderState.
 */
package com.oplus.mydevices.bluetooth

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.BatteryDrawables
import app.core.CardDrawables
import app.core.DrawableLoader
import app.core.LayoutIds
import app.core.Logger2
import app.core.ViewIds
import com.oplus.mydevices.domain.entities.device.ConnectState

/**
 * 描述: 水平布局的蓝牙设备卡片组件，支持电量、状态、设备类型自适应。
 */
class BlueToothHorizontalCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 视图引用
    private var icon: ImageView? = null
    private var deviceNameTv: TextView? = null
    private var batteryIconFl: ConstraintLayout? = null
    private var batteryProgress: ProgressBar? = null
    private var batteryTv: TextView? = null
    private var disconnectedView: View? = null
    private var unknownBatteryView: View? = null
    /**
     * Holds the headset view's drawable as inflated, so type 2003 can restore it after type 2008
     * has replaced it on the same ImageView.
     */
    private var headsetDefaultDrawable: Drawable? = null

    // 内部状态
    private var deviceName: String = ""
    /**
     * The default 2000 selects the default icon on the first initView.
     */
    private var deviceSecondaryType = 2000
    private var connectState: ConnectState? = ConnectState.DISCONNECTED
    /**
     * -1 marks an unknown level; renderState treats only 0..100 as a real reading.
     */
    private var batteryPower: Int = -1

    /**
     * The state fields are declared above this block, so they already hold their defaults when
     * initView and renderState read them here.
     */
    init {
        Logger2.debugWithTag(TAG, "init(context=$context, attrs=$attrs, defStyleAttr=$defStyleAttr)")
        LayoutInflater.from(context).inflate(LayoutIds.VIEW_BLUETOOTH_HORIZONTAL_CARD, this, true)
        initView()
    }

    private fun initView() {
        Logger2.debugWithTag(TAG, "initView(mDeviceSecondaryType=$deviceSecondaryType)")
        // 初始化设备图标
        val iconAirpods = findViewById<View>(ViewIds.CARD_ICON_AIRPODS)
        val iconEarbuds = findViewById<View>(ViewIds.CARD_ICON_EARBUDS)
        val iconDefault = findViewById<View>(ViewIds.CARD_ICON_DEFAULT)
        val iconHeadset = findViewById<View>(ViewIds.CARD_ICON_HEADSET)
        // Captured only while still null, which is on the first call, before any 2008 branch can
        // overwrite the headset drawable.
        if (headsetDefaultDrawable == null) headsetDefaultDrawable = (iconHeadset as? ImageView)?.drawable
        val iconOther = findViewById<View>(ViewIds.CARD_ICON_OTHER)
        // Hides every icon first, so that after a type change only the branch chosen below is
        // visible.
        listOf(iconAirpods, iconEarbuds, iconDefault, iconHeadset, iconOther).forEach {
            it.visibility = View.GONE
        }
        // 按设备二级类型显示对应图标
        icon = when (deviceSecondaryType) {
            2001 -> {
                iconEarbuds.visibility = View.VISIBLE
                iconEarbuds as ImageView
            }
            2000 -> {
                iconDefault.visibility = View.VISIBLE
                iconDefault as ImageView
            }
            2002 -> {
                iconAirpods.visibility = View.VISIBLE
                iconAirpods as ImageView
            }
            // The cached drawable is set again because a previous 2008 selection may have left the
            // other-device drawable on this view.
            2003 -> {
                iconHeadset.visibility = View.VISIBLE
                (iconHeadset as ImageView).apply { setImageDrawable(headsetDefaultDrawable) }
            }
            2004 -> {
                iconOther.visibility = View.VISIBLE
                iconOther as ImageView
            }
            2008 -> {
                iconHeadset.visibility = View.VISIBLE
                val headsetIcon = iconHeadset as ImageView
                headsetIcon.setImageDrawable(DrawableLoader.getDrawable(context, CardDrawables.CARD_BLUETOOTH_OTHER))
                headsetIcon
            }
            else -> {
                // 默认兜底
                iconDefault.visibility = View.VISIBLE
                iconDefault as ImageView
            }
        }

        disconnectedView = findViewById(ViewIds.CARD_STATE_DISCONNECTED)
        unknownBatteryView = findViewById(ViewIds.CARD_STATE_CONNECTED_UNKNOWN)

        deviceNameTv = findViewById(ViewIds.CARD_DEVICE_NAME)
        batteryIconFl = findViewById(ViewIds.CARD_BATTERY_VIEW_LAYOUT)
        batteryProgress = findViewById(ViewIds.CARD_BATTERY_PROGRESS)
        batteryTv = findViewById(ViewIds.CARD_BATTERY_PROGRESS_VALUE)
        Logger2.debugWithTag(TAG, "initView done, icon=$icon, mDeviceNameTv=$deviceNameTv, mBatteryIconFl=$batteryIconFl")
        renderState()
    }

    private fun renderState() {
        Logger2.debugWithTag(TAG, "renderState(connectState=$connectState, battery=$batteryPower)")
        val isConnected = (connectState == ConnectState.CONNECTED)
        val isConnecting = (connectState == ConnectState.CONNECTING)
        val isDisconnected = (connectState == ConnectState.DISCONNECTED)

        val batteryValid = batteryPower in 0..100
        val showBattery = isConnected && batteryValid
        val showUnknown = isConnected && batteryValid.not()

        // Traces: CONNECTED with 55 shows the battery bar. CONNECTED with -1 makes the bar
        // INVISIBLE, so it keeps its space, and shows the unknown view. DISCONNECTED removes the
        // bar with GONE and shows the disconnected view. CONNECTING, DISCONNECTING or null leave
        // the bar INVISIBLE with neither indicator shown.
        val showIcon = showBattery || isDisconnected || showUnknown

        batteryIconFl?.apply {
            visibility = when {
                showBattery  -> View.VISIBLE
                showUnknown  -> View.INVISIBLE
                showIcon     -> View.GONE       // 断开
                else         -> View.INVISIBLE  // 连接中/动画
            }
            // 仅电量展示时更新进度
            if (showBattery) {
                batteryProgress?.apply {
                    // The cutoff is inclusive: 20 uses the low drawable and 21 uses the normal
                    // one.
                    progressDrawable = context.getDrawable(
                        if (batteryPower <= 20) BatteryDrawables.BATTERY_LOW
                        else BatteryDrawables.BATTERY_NORMAL
                    )
                    progress = batteryPower
                }
                batteryTv?.text = batteryPower.toString()
            }
        }

        disconnectedView?.visibility = if (isDisconnected) View.VISIBLE else View.GONE
        unknownBatteryView?.visibility = if (showUnknown) View.VISIBLE else View.GONE
    }

    fun setBatteryPower(power: Int) {
        Logger2.debugWithTag(TAG, "setBatteryPower(power=$power, old=$batteryPower)")
        // A repeated value returns early without redrawing.
        if (batteryPower != power) {
            batteryPower = power
            renderState()
        }
    }

    fun setConnectStatus(connectStatus: ConnectState?) {
        Logger2.debugWithTag(TAG, "setConnectStatus(connectState=$connectStatus, old=$connectState)")
        if (connectState != connectStatus) {
            connectState = connectStatus
            when (connectStatus) {
                // Clearing the level stops an old reading from showing after a reconnect. Once
                // CONNECTED, the unknown indicator stays until setBatteryPower supplies a value in
                // 0..100.
                ConnectState.CONNECTING -> batteryPower = -1
                ConnectState.DISCONNECTED, ConnectState.DISCONNECTING -> batteryPower = -1
                else -> {}
            }
            renderState()
        }
    }

    fun setDeviceName(name: String) {
        Logger2.debugWithTag(TAG, "setDeviceName(name=$name, old=$deviceName)")
        // deviceName is kept only for this comparison and is not read by renderState.
        if (deviceName != name) {
            deviceName = name
            deviceNameTv?.text = name
        }
    }

    fun setDeviceSecondaryType(dualType: Int) {
        Logger2.debugWithTag(TAG, "setDeviceSecondaryType(deviceSecondaryType=$dualType, old=$deviceSecondaryType)")
        if (deviceSecondaryType != dualType) {
            deviceSecondaryType = dualType
            // initView redoes the icon selection and already calls renderState, so the view is
            // redrawn before this next call.
            initView()
            renderState()
        }
    }
    companion object {
        private const val TAG = "BlueToothHorizontalCardView"
    }
}
