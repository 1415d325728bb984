/*
 * Shows one capsule notice window at a time and queues the next one. showCapsule refuses to show
 * while the keyguard is locked or the screen is off. If a capsule is already up, it stores the new
 * one as pending, asks the window to hide, and a main-looper Handler shows the pending one a
 * second later. Each shown capsule schedules its own auto-hide from a per-type duration. The
 * window's removal callback clears the window, the showing flag, the hide timer and the process
 * flag set on show. Action clicks are counted in statistics and passed to CapsuleCardClickApi
 * according to the capsule type.
 */
package com.oplus.mydevices.capsule

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.ContextThemeWrapper
import app.core.StyleResources
import app.core.CapsuleCardClickApi
import app.core.Logger2
import app.core.ScreenState
import app.core.ThemeHelper
import app.core.ProcessManager
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.heytap.mydevices.common.utils.DisplayUtils
import com.heytap.mydevices.statistics.Statistics
import com.heytap.mydevices.statistics.bean.CapsuleBean
import com.heytap.mydevices.statistics.ports.CapsuleStatistics
import com.oplus.mydevices.CardsApplication
import com.oplus.mydevices.domain.entities.linkage.CapsuleInfo
import com.oplus.mydevices.domain.entities.linkage.CapsuleType

/**
 *
 * Capsule处理
 *
 */
class CapsuleProcessor(
    private val cardClickEvent: CapsuleCardClickApi,
    private var uiProcessManager: ProcessManager
) : CapsuleWindow.CapsuleWindowListener {

    /**
     * Set true right after a window is shown and false only in onCapsuleRemoved, so it stays true
     * between a hide request and the window's removal callback.
     */
    @Volatile
    private var capsuleShowing: Boolean = false

    /**
     * 当前应该要显示的胶囊
     */
    private var currentCapsule: CapsuleInfo? = null
    /**
     * Newest capsule that arrived while another was showing; a later arrival overwrites it, so
     * only the latest waiting capsule gets shown.
     */
    private var pendingCapsule: CapsuleInfo? = null
    /**
     * Window now on screen; cleared to null when the window reports removal.
     */
    private var capsuleWindow: CapsuleWindow? = null

    /**
     * May be null, in which case clicks are simply not counted.
     */
    private val statistics: CapsuleStatistics? =
        Statistics.createApi(CapsuleStatistics::class.java)

    /**
     * 使用延迟初始化的context
     */
    private val capsuleContext: Context by lazy {
        // Built on first use from the application context, wrapped with the app theme and the
        // current display density.
        updateContext(CardsApplication.appContext)
    }

    /**
     * Bound to the main looper, so both timed messages run on the main thread.
     */
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    CHECK_AUTO_DISAPPEAR_TIME_MSG -> {
                        Logger2.forest.debugWithTag(TAG, "CHECK_AUTO_DISAPPEAR_TIME_MSG")
                        // Fires when the per-type duration ends; the window later reports back
                        // through onCapsuleRemoved.
                        capsuleWindow?.hideCapsuleView()
                    }

                    DELAY_TO_SHOW_NEXT_CAPSULE -> {
                        Logger2.forest.debugWithTag(TAG, "DELAY_TO_SHOW_NEXT_CAPSULE")
                        // This path does not repeat the lock and screen-off checks and does not
                        // update currentCapsule.
                        pendingCapsule?.let {
                            showCapsuleInternal(it)
                        }
                    }
                }
            }
        }


    fun hideCapsule() {
        Logger2.forest.debugWithTag(TAG, "hide capsuleInfo")
        capsuleWindow?.hideCapsuleView(true)
    }

    fun isCapsuleShowing(): Boolean {
        Logger2.forest.debugWithTag(TAG, "capsuleInfo isShowing $capsuleShowing")
        return capsuleShowing
    }

    /**
     * 显示胶囊提示，已有胶囊显示时延迟显示下一个
     */
    fun showCapsule(capsuleInfo: CapsuleInfo) {
        Logger2.forest.debugWithTag(TAG, "showCapsule capsuleInfo:$capsuleInfo")
        capsuleContext.let {
            ThemeHelper.getInstance().applyTo(it)
            if (DisplayUtils.isKeyguardLocked(it) || ScreenState.isScreenOff()) {
                Logger2.forest.logWithTag(
                    TAG,
                    "screen is lock or off, cannot show capsule"
                )
                return
            }
        }

        // Example: A is showing and B arrives, so B becomes pending, A is asked to hide, and B
        // shows 1000 ms later. If C arrives within that second, C replaces B and the delay
        // restarts.
        if (capsuleShowing) {
            Logger2.forest.debugWithTag(TAG, "capsule is showing, delay to show next")
            pendingCapsule = capsuleInfo
            capsuleWindow?.hideCapsuleView(true)
            sendDelayToShowMsg()
            return
        }

        // Drops any queued delayed show, since this capsule takes the slot directly.
        removeDelayShowMsg()
        currentCapsule = capsuleInfo
        showCapsuleInternal(capsuleInfo)
    }

    /**
     * 更新正在显示的胶囊
     */
    fun updateCapsule(capsuleInfo: CapsuleInfo) {
        Logger2.forest.debugWithTag(TAG, "updateCapsule capsuleInfo:$capsuleInfo")
        capsuleContext.let {
            if (DisplayUtils.isKeyguardLocked(it) || ScreenState.isScreenOff()) {
                Logger2.forest.logWithTag(
                    TAG,
                    "screen is lock or off, cannot show capsule"
                )
                return
            }
        }

        // Updates reach only a visible capsule; otherwise the new info is dropped.
        if (capsuleShowing) {
            Logger2.forest.debugWithTag(TAG, "updateCapsule isCapsuleShowing")
            capsuleWindow?.updateCapsuleInfo(capsuleInfo)
        }
    }

    override fun onCapsuleRemoved() {
        Logger2.forest.debugWithTag(TAG, "onCapsuleWindowDismissed")
        // The listener is cleared before the reference is dropped, so the old window cannot call
        // back into this processor.
        capsuleWindow?.clearListener()
        capsuleWindow = null
        capsuleShowing = false
        removeAutoDisappearMsg()
        // Undoes the flag set in showCapsuleInternal.
        uiProcessManager.setProcessFlag(UI_PROCESS_CAPSULE_SHOWING, false)
    }

    override fun onCapsuleActionClick(capsuleInfo: CapsuleInfo) {
        Logger2.forest.debugWithTag(TAG, "onRequestConnClick capsule ${capsuleInfo.deviceId}")

        //统计
        val bean = CapsuleBean(
            DevicePropUtils.getMarketName(),
            DevicePropUtils.getDeviceType().typeName,
            capsuleInfo.capsuleType.typeName
        )
        statistics?.clickCapsule(bean)

        when (capsuleInfo.capsuleType) {
            CapsuleType.CONNECT -> {
                // A null deviceId is passed on as an empty string.
                cardClickEvent.clickConnectButton(capsuleInfo.deviceId.orEmpty())
            }

            CapsuleType.SET_ACTIVE -> {
                cardClickEvent.clickActiveButton(capsuleInfo.deviceId.orEmpty())
            }

            else -> {
                // Types outside CONNECT and SET_ACTIVE, such as CONNECTED or LOW_BATTERY, are
                // counted in statistics but trigger no operation.
                Logger2.forest.debugWithTag(TAG, "no need to response click")
            }
        }
    }

    /**
     * 移除自动消失的消息
     */
    fun removeAutoDisappearMsg() {
        Logger2.forest.infoWithTag(TAG, "removeAutoDisappearMsg")
        if (handler.hasMessages(CHECK_AUTO_DISAPPEAR_TIME_MSG)) {
            handler.removeMessages(CHECK_AUTO_DISAPPEAR_TIME_MSG)
        }
    }

    fun removeDelayShowMsg() {
        Logger2.forest.infoWithTag(TAG, "removeDelayShowMsg")
        if (handler.hasMessages(DELAY_TO_SHOW_NEXT_CAPSULE)) {
            handler.removeMessages(DELAY_TO_SHOW_NEXT_CAPSULE)
        }
    }

    /**
     * 发送自动消失的消息
     */
    fun sendAutoDisappearMsg(delayMillis: Long) {
        Logger2.forest.infoWithTag(TAG, "sendAutoDisappearMsg")
        // 在发送新的CHECK_AUTO_DISAPPEAR_TIME_MSG之前，先清除之前的消息
        removeAutoDisappearMsg()
        // Handler times use the uptime clock, so a 5000 ms delay fires 5 s of uptime after this
        // call.
        handler.sendEmptyMessageAtTime(
            CHECK_AUTO_DISAPPEAR_TIME_MSG,
            SystemClock.uptimeMillis() + delayMillis
        )
    }

    fun sendDelayToShowMsg() {
        Logger2.forest.infoWithTag(TAG, "sendDelayToShowMsg")
        // 在发送新的DELAY_TO_SHOW_NEXT_CAPSULE之前，先清除之前的消息
        removeDelayShowMsg()
        // Fixed one-second gap that gives the hiding capsule time to leave before the pending one
        // shows.
        handler.sendEmptyMessageAtTime(
            DELAY_TO_SHOW_NEXT_CAPSULE,
            SystemClock.uptimeMillis() + 1000
        )
    }

    private fun showCapsuleInternal(capsuleInfo: CapsuleInfo) {
        Logger2.forest.infoWithTag(TAG, "showCapsuleInternal")
        // The process flag is raised before the window is created.
        uiProcessManager.setProcessFlag(UI_PROCESS_CAPSULE_SHOWING, true)
        // 创建胶囊窗口并显示
        capsuleWindow = CapsuleWindow(capsuleContext, capsuleInfo).apply {
            setListener(this@CapsuleProcessor)
            showCapsuleView()
        }
        // Set only after showCapsuleView returns.
        capsuleShowing = true
        // 发送自动消失的消息
        sendAutoDisappearMsg(capsuleDurations[capsuleInfo.capsuleType.typeName] ?: 3000L)
    }

    private fun updateContext(context: Context): Context {
        Logger2.forest.infoWithTag(TAG, "updateContext")
        val newContext = ContextThemeWrapper(context, StyleResources.themeStyle)
        ThemeHelper.getInstance().applyTo(newContext)
        // 按当前显示密度更新Configuration
        newContext.resources.configuration.run {
            densityDpi = DisplayUtils.getDensityDpi(newContext)
            newContext.resources.updateConfiguration(this, newContext.resources.displayMetrics)
        }
        return newContext
    }

    companion object {
        private const val TAG = "CapsuleProcessor"

        // 胶囊显示状态的UI标记
        private const val UI_PROCESS_CAPSULE_SHOWING = 32

        // 收到该消息，自动消失胶囊
        private const val CHECK_AUTO_DISAPPEAR_TIME_MSG = 1000

        // 收到该消息，显示下一个胶囊
        private const val DELAY_TO_SHOW_NEXT_CAPSULE = 1001

        /**
         * Public and mutable, so entries can be changed at runtime; showCapsuleInternal reads it
         * each time a capsule is shown.
         */
        val capsuleDurations = mutableMapOf(
            CapsuleType.SET_ACTIVE.typeName to 10_000L,
            CapsuleType.CONNECT.typeName to 5000L,
            CapsuleType.CONNECTED.typeName to 3000L,
            CapsuleType.LOW_BATTERY.typeName to 3000L,
            CapsuleType.DISCONNECT.typeName to 3000L
        )
    }
}
