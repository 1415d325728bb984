/*
 * Wraps Oplus system services for casting, wireless-display, audio-focus and virtual-communication
 * queries. Each query catches its own errors, logs them and falls back to -1 or false rather than
 * throwing, and checks that only apply to phones return false on other device types. The virtual
 * communication binder is looked up through ServiceManager and cached in a lazy for the
 * audio-focus query.
 */
package com.heytap.mydevices.common.utils

import android.content.Context
import android.hardware.display.DisplayManager
import android.telephony.OplusTelephonyManager
import app.core.Logger2
import com.oplus.virtualcomm.IVirtualComm
import com.heytap.mydevices.common.BaseApplication
import com.oplus.miragewindow.OplusMirageWindowManager
import com.oplus.wrapper.os.ServiceManager

/**
 * Oplus系统API工具类
 *
 * 功能包括：
 * - 显示相关属性检查（投屏、扩展屏）
 * - 服务相关操作
 * - 虚拟服务管理
 *
 */
object OplusSystemApiUtils {

    private val logTag = "OplusSystemApiUtils"
    /**
     * The lazy keeps whatever the first lookup returns, so a null from a failed or early lookup
     * stays null for the rest of the process.
     */
    val virtualServiceLazy: Lazy<IVirtualComm?> = lazy {
        getVirtualService()
    }

    /**
     * Each call looks the service up again, bypassing the cached lazy.
     */
    @JvmStatic
    fun getVirtualService(): IVirtualComm? {
        return createVirtualService()
    }

    @JvmStatic
    fun getActiveDisplayStatus(context: Context): Int {
        // Gives -1 when there is no display manager, no wifi display status, or the call throws.
        val status = try {
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
            displayManager?.let {
                com.oplus.wrapper.hardware.display.DisplayManager(it).wifiDisplayStatus?.activeDisplayState
            } ?: -1
        } catch (e: Exception) {
            Logger2.errorTagged(logTag, "getActiveDisplayStatus error", e)
            -1
        }
        Logger2.debug(logTag, "getActiveDisplayStatus: status=$status")
        return status
    }

    /**
     * 获取当前音频设备类型
     */
    @JvmStatic
    fun getFocusAudioDevice(): Int {
        val value = try {
            // Gives -1 when the cached service is null or the call throws.
            getCachedVirtualService()?.getFocusAudioType() ?: -1
        } catch (e: Exception) {
            Logger2.errorTagged(logTag, "getFocusAudioDevice error", e)
            -1
        }
        Logger2.debug(logTag, "getFocusAudioDevice, value:$value")
        return value
    }

    @JvmStatic
    fun createVirtualService(): IVirtualComm? {
        return try {
            IVirtualComm.Stub.asInterface(ServiceManager.getService("IVirtualComm"))
        } catch (e: Throwable) {
            Logger2.errorTagged(logTag, "getVirtualCommService error", e)
            null
        }
    }

    @JvmStatic
    fun getCachedVirtualService(): IVirtualComm? = virtualServiceLazy.value

    /**
     * 判断当前音频设备类型是否为5
     */
    @JvmStatic
    fun isFocusAudioTypeFive(): Boolean {
        return getFocusAudioDevice() == 5
    }

    /**
     * 是否正在投屏(投屏/扩展屏)-手机场景
     */
    @JvmStatic
    fun isCastingOrDisplayConnected(): Boolean {
        // Devices that are not phones report no casting without querying any service.
        if (!DevicePropUtils.isPhoneDevice()){
            return false
        }
        try {
            // Casting counts when any listed cast screen has castState 2; an error here is logged
            // and the active display status check still runs.
            val castScreen = OplusMirageWindowManager.getInstance().castScreenStateList
                ?.firstOrNull {
                    it.castState == 2
                }
            if (castScreen != null) {
                Logger2.debug(logTag, "running cast screen state")
                return true
            }
        } catch (throwable: Throwable) {
            Logger2.errorTagged(logTag, "get cast screen state error", throwable)
        }

        try {
            // Checked only when no cast screen matched; a status of 2 also counts as connected.
            if (getActiveDisplayStatus(BaseApplication.context) == 2) {
                Logger2.debug(logTag, "active display status connected")
                return true
            }
        } catch (throwable: Throwable) {
            Logger2.errorTagged(logTag, "get active display status error", throwable)
        }
        return false
    }

    @JvmStatic
    fun hasVirtualCommCapability(context: Context): Boolean {
        if (!DevicePropUtils.isPhoneDevice()){
            return false
        }
        var hasVirtualCommCapability = false
        try {
            val manager = OplusTelephonyManager.getInstance(context)
            // Any throwable from the telephony manager leaves the answer false.
            hasVirtualCommCapability = manager.hasVirtualCommCapability(0, 1)
        } catch (throwable: Throwable) {
            Logger2.errorTagged(logTag, "hasCallSharedCapability error", throwable)
        }
        return hasVirtualCommCapability
    }

}
