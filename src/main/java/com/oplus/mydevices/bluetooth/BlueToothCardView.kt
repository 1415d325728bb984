/*
 * Shows one Bluetooth device as a card: an icon chosen by secondary type, the name, a battery bar
 * and text, and labels for "disconnected" and "no battery". Each setter stores its value in a
 * field and redraws only when the value changes. renderState works out every visibility from
 * connectState and battery together, so the setters can be called in any order. Changing the type
 * reruns initView, which finds the child views again, picks the icon and renders.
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
import app.core.DrawableLoader
import app.core.IconResIds
import app.core.LayoutIds
import app.core.Logger2
import app.core.ViewIds
import com.oplus.mydevices.domain.entities.device.ConnectState

class BlueToothCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "BlueToothCardView"
    }

    // 图标
    private var iconView: ImageView? = null

    // 设备名称
    private var deviceNameView: TextView? = null

    // 电量相关
    private var batteryIconLayout: ConstraintLayout? = null
    private var batteryProgress: ProgressBar? = null
    private var batteryTextView: TextView? = null

    // 显示"未连接"
    private var disconnectedView: View? = null

    // 显示电量不支持
    private var noBatteryView: View? = null

    /**
     * Cached so that setting the same name again skips setText.
     */
    private var deviceName = ""

    /**
     * With the default 2000, the first inflate shows the TWS icon.
     */
    private var deviceSecondaryType = 2000

    // Smart watch view's own drawable, kept before type 2008 replaces it.
    private var smartWatchDrawable: Drawable? = null

    /**
     * Battery -1 means unknown; renderState counts only 0..100 as a valid level.
     */
    private var connectState: ConnectState? = ConnectState.DISCONNECTED
    private var battery = -1

    init {
        Logger2.d(TAG, "init(context=${context}, attrs=${attrs}, defStyleAttr=${defStyleAttr})")
        // 加载布局
        LayoutInflater.from(context).inflate(LayoutIds.blueToothCardView, this, true)
        initView()
    }

    /**
     * Each branch leaves exactly one of the five icon views visible and points iconView at it.
     * Types 2003 and 2008 share the smart watch view, and unknown types behave like 2000.
     */
    private fun initView() {
        Logger2.d(TAG, "initView(mDeviceSecondaryType=${deviceSecondaryType})")
        val iconP = findViewById<View>(ViewIds.iconP)
        val iconOnePlus = findViewById<View>(ViewIds.iconOnePlus)
        val iconTWS = findViewById<View>(ViewIds.iconTws)
        val iconSmartWatch = findViewById<View>(ViewIds.iconSmartWatch) // smart_watch
        val iconSpeaker = findViewById<View>(ViewIds.iconSpeaker)
        // 按设备二级类型只显示对应的图标
        when (deviceSecondaryType) {
            2000 -> {
                iconOnePlus.visibility = View.GONE
                iconP.visibility = View.GONE
                iconSmartWatch.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconTWS.visibility = View.VISIBLE
                iconView = iconTWS as ImageView
            }
            2001 -> {
                iconP.visibility = View.GONE
                iconTWS.visibility = View.GONE
                iconSmartWatch.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconOnePlus.visibility = View.VISIBLE
                iconView = iconOnePlus as ImageView
            }
            2002 -> {
                iconOnePlus.visibility = View.GONE
                iconTWS.visibility = View.GONE
                iconSmartWatch.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconP.visibility = View.VISIBLE
                iconView = iconP as ImageView
            }
            2003 -> {
                iconOnePlus.visibility = View.GONE
                iconP.visibility = View.GONE
                iconTWS.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconSmartWatch.visibility = View.VISIBLE
                iconView = iconSmartWatch as ImageView
                // Going from 2008 back to 2003 puts back the watch view's own image, because 2008
                // replaced it with the glass icon.
                smartWatchDrawable?.let { iconView!!.setImageDrawable(it) }
            }
            2004 -> {
                iconOnePlus.visibility = View.GONE
                iconP.visibility = View.GONE
                iconTWS.visibility = View.GONE
                iconSmartWatch.visibility = View.GONE
                iconSpeaker.visibility = View.VISIBLE
                iconView = iconSpeaker as ImageView
            }
            2008 -> {
                iconOnePlus.visibility = View.GONE
                iconP.visibility = View.GONE
                iconTWS.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconSmartWatch.visibility = View.VISIBLE
                iconView = iconSmartWatch as ImageView
                // The view's image is saved only the first time, so a repeated 2008 cannot store
                // the glass icon as the watch image.
                if (smartWatchDrawable == null) smartWatchDrawable = iconView!!.drawable
                iconView!!.setImageDrawable(DrawableLoader.getDrawable(context, IconResIds.glassIcon))
            }

            else -> {
                iconOnePlus.visibility = View.GONE
                iconP.visibility = View.GONE
                iconSmartWatch.visibility = View.GONE
                iconSpeaker.visibility = View.GONE
                iconTWS.visibility = View.VISIBLE
                iconView = iconTWS as ImageView
            }
        }
        disconnectedView = findViewById(ViewIds.disconnected)
        noBatteryView = findViewById(ViewIds.noBattery)
        deviceNameView = findViewById(ViewIds.deviceName)
        batteryIconLayout = findViewById(ViewIds.batteryIconLayout)
        batteryProgress = findViewById(ViewIds.batteryProgress)
        batteryTextView = findViewById(ViewIds.batteryText)

        Logger2.d(TAG, "initView done, icon=${iconView}, mDeviceNameTv=${deviceNameView}, mBatteryIconFl=${batteryIconLayout}")
        renderState()
    }

    /**
     * Worked cases: CONNECTED with 55 shows the bar and "55". CONNECTED with -1 hides the bar as
     * INVISIBLE and shows the no-battery label. CONNECTING, or a null state, hides the bar as
     * INVISIBLE with both labels GONE. DISCONNECTED hides the bar as GONE and shows the
     * disconnected label.
     */
    private fun renderState() {
        Logger2.d(TAG, "renderState(connectState=${connectState}, battery=${battery})")
        val isConnect = connectState == ConnectState.CONNECTED
        val isDisconnect = connectState == ConnectState.DISCONNECTED
        // A level counts only while connected, so an old value never shows while disconnected or
        // connecting.
        val hasValidBattery = battery in 0..100 && isConnect // is a valid battery
        val noBatterySupport =
            isConnect && !hasValidBattery// is a not battery support device
        val connectingOrNoDaBatteryDevice =
            !hasValidBattery && !isDisconnect && !noBatterySupport // battery not ready, also means dynamically connecting

        // 电量进度条
        batteryIconLayout?.let {
            it.visibility = if (hasValidBattery) {
                View.VISIBLE// is a valid battery
            } else if (noBatterySupport || connectingOrNoDaBatteryDevice) {
                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                View.INVISIBLE// is a not battery support device || battery not ready, also means dynamically connecting
            } else {
                View.GONE // 不处理电量
            }

            if (hasValidBattery) {
                batteryProgress?.let { progressBar->
                    progressBar.progressDrawable = progressBar.context.getDrawable(if(battery<=20) BatteryDrawables.lowBatteryProgress else BatteryDrawables.batteryProgress)
                    progressBar.progress = battery
                }
                batteryTextView?.text = battery.toString()
            }
        }

        disconnectedView?.visibility = if (isDisconnect) View.VISIBLE else View.GONE

        noBatteryView?.visibility = if (noBatterySupport) View.VISIBLE else View.GONE
    }

    /**
     * 更新电量
     *
     * @param power 电量值，-1 为无效电量
     */
    fun setBatteryPower(power: Int) {
        Logger2.d(TAG, "setBatteryPower(power=${power}, old=${battery})")
        // Repeating the same level does not redraw.
        if (battery != power) {
            battery = power
            renderState()
        }
    }

    /**
     * 更新链接状态
     */
    fun setConnectStatus(state: ConnectState?) {
        Logger2.d(TAG, "setConnectStatus(connectState=${state}, old=${connectState})")
        if (connectState != state) {
            connectState = state
            when (state) {
                // Clearing the level when leaving the connected state means a reconnect shows no
                // bar until a new level arrives, rather than the old one.
                ConnectState.CONNECTING, ConnectState.DISCONNECTED, ConnectState.DISCONNECTING -> battery =
                    -1

                else -> {

                }
            }
            renderState()
        }
    }

    /**
     * 更新设备名称
     */
    fun setDeviceName(name: String) {
        Logger2.d(TAG, "setDeviceName(name=${name}, old=${deviceName})")
        if (deviceName != name) {
            deviceName = name
            // Only this setter writes the name; initView does not, so the text survives a type
            // change because the same view is found again.
            deviceNameView?.text = name
        }
    }

    /**
     * 更新设备二级类型
     */
    fun setDeviceSecondaryType(type: Int) {
        Logger2.d(TAG, "setDeviceSecondaryType(deviceSecondaryType=${type}, old=${deviceSecondaryType})")
        if (deviceSecondaryType != type) {
            deviceSecondaryType = type
            // initView already ends by calling renderState, so this line renders a second time
            // with the same state.
            initView()
            renderState()
        }
    }
}
