/*
 * Works out the display density the app lays out at, turns dp into pixels with it, and answers
 * questions about the window, screen, keyguard and navigation mode. The density path starts in
 * getDisplayDensity. When the default display offers more than one physical width, it uses the
 * persisted density property. Otherwise, or when that property holds an unrecognised value, it
 * takes the window manager's initial density for display 0, falls back to the default display's
 * metrics and then to 480, and lets adjustDensityByResolution snap the result to a baseline for
 * the screen's shorter side. The resolution-switch check and the window manager binder sit in
 * lazies, so each is worked out once per process on first use.
 */
package com.heytap.mydevices.common.utils

import android.app.KeyguardManager
import android.app.OplusStatusBarManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
import app.core.Logger2
import app.core.OplusVersion
import com.heytap.mydevices.common.BaseApplication
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.view.IWindowManager

/**
 * 显示工具类，融合所有显示相关功能
 *
 * 功能包括：
 * - 密度设置相关
 * - 屏幕相关
 * - 分辨率切换
 * - 系统服务和属性
 *
 */
object DisplayUtils {

    /**
     * Computed once, on first read, by running the display-mode scan; isResolutionSwitchEnabled
     * reads this cached answer, while supportsResolutionSwitch rescans on every call.
     */
    val supportResolutionSwitchLazy: Lazy<Boolean> = lazy {
        supportsResolutionSwitch()
    }

    /**
     * Binds the "window" system service on first use and keeps the same proxy for the rest of the
     * process.
     */
    val iWindowManagerLazy: Lazy<IWindowManager> = lazy {
        IWindowManager.Stub.asInterface(ServiceManager.getService("window"))
    }

    /**
     * 获取当前屏幕是否有分辨率切换选项
     */
    @JvmStatic
    fun supportsResolutionSwitch(): Boolean = checkResolutionSwitchSupport()

    /**
     * Copies the configuration before setting densityDpi, so the caller's context keeps its own
     * configuration and only the returned context lays out at the computed density.
     */
    @JvmStatic
    fun createDensityContext(context: Context): Context {
        with(Configuration(context.resources.configuration)) {
            densityDpi = getDensityDpi(context)
            return context.createConfigurationContext(this)
        }
    }

    /**
     * The sp size that shows [sizeSp] at its designed size whatever the system font scale, for
     * views of a fixed size such as the capsule window.
     */
    @JvmStatic
    fun adjustTextSize(context: Context, sizeSp: Float): Float =
        sizeSp / context.resources.configuration.fontScale

    /**
     * The card text size: 12 sp (the size that the local card parser gives the same empty tip),
     * kept at that size whatever the font scale.
     */
    @JvmStatic
    fun getTextSize(context: Context): Float = adjustTextSize(context, 12.0f)

    /** A card's device name size: 14 sp, kept at that size whatever the font scale. */
    @JvmStatic
    fun getNameTextSize(context: Context): Float = adjustTextSize(context, 14.0f)

    /** A card's state and info text size: 12 sp, like [getTextSize]. */
    @JvmStatic
    fun getInfoTextSize(context: Context): Float = getTextSize(context)

    @JvmStatic
    fun getDensityDpi(context: Context): Int = getDisplayDensity(context)

    /**
     * Phones only: the shorter pixel side picks a bucket and its baseline, e.g. 1080x2400 gives
     * 1080, then normalizeDensityDpi(480, density); sides that fall in no bucket, e.g. 900, keep
     * density unchanged.
     */
    @JvmStatic
    fun adjustDensityByResolution(context: Context, density: Int): Int =
        if (DevicePropUtils.isTabletDevice()) {
            density
        } else {
            val screenSize: Int = context.resources.displayMetrics.let {
                minOf(it.widthPixels, it.heightPixels)
            }
            when (bucketScreenWidth(screenSize)) {
                540 -> normalizeDensityDpi(240, density)
                720 -> normalizeDensityDpi(320, density)
                1080 -> normalizeDensityDpi(480, density)
                1440 -> normalizeDensityDpi(640, density)
                else -> density
            }
        }

    /**
     * 持久化密度值
     */
    @JvmStatic
    fun getPersistedDensity(): Int? {
        // Returns -1 when the property is unset, which none of the branches below accept, so it
        // ends up as null.
        val density: Int = SystemProperties.getInt("persist.sys.display.density", -1)
        // Both 420 and 480 come back as 480; any value besides 420, 480, 560 and 640 gives null,
        // so getDisplayDensity falls back to the computed density.
        return if (density == 420 || density == 480) {
            480
        } else {
            if (density == 560) {
                560
            } else {
                if (density == 640) 640 else null
            }
        }
    }

    /**
     * 获取当前窗口尺寸
     *
     * @return Point(宽度，高度)
     */
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        // Reports the bounds of the current window for this context, not the physical panel size.
        val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
        val realBounds = windowMetrics.bounds
        return Point(realBounds.width(), realBounds.height())
    }

    fun getWindowManager(): IWindowManager = iWindowManagerLazy.value

    @JvmStatic
    fun getDisplayDensity(context: Context): Int {
        // A persisted density is used only when resolution switching is supported and the property
        // holds one of the recognised values.
        return if (isResolutionSwitchEnabled()) {
            getPersistedDensity()
                ?: adjustDensityByResolution(context, getInitialDisplayDensity(context))
        } else {
            adjustDensityByResolution(context, getInitialDisplayDensity(context))
        }
    }

    @JvmStatic
    fun getInitialDisplayDensity(context: Context): Int {
        return try {
            // Asks the window manager for display 0's initial density; any throwable, including a
            // failed binder call, drops to the display-metrics path.
            getWindowManager().getInitialDisplayDensity(0)
        } catch (throwable: Throwable) {
            Logger2.errorTagged("DisplayUtil", "getInitialDisplayDensity failed: ", throwable)
            getDensityByCommon(context)
        }
    }

    @JvmStatic
    fun getDensityByCommon(context: Context): Int {
        return try {
            val windowManager =
                context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            metrics.densityDpi
        } catch (exception: Exception) {
            Logger2.debug("DisplayUtil", "getInitialDisplayDensityByCommon failed: " + exception.message)
            // 480 is the last fallback when even the default display's metrics can't be read.
            480
        }
    }

    /**
     * 获取初始DPI
     *
     * @param context 上下文（可选）
     * @return DPI值
     */
    @JvmStatic
    fun getInitialDpi(context: Context?): Int {
        // A missing or non-numeric property becomes 0; unlike getPersistedDensity, any positive
        // value is taken as it stands, so 420 stays 420.
        var initDensity =
            SystemProperties.get("persist.sys.display.density")?.toIntOrNull() ?: 0

        if (initDensity <= 0) {
            // With no context, 480 is returned instead of running the density path.
            initDensity =
                context?.let { getDisplayDensity(it) } ?: 480 // 480是一个常见的默认DPI值（高密度）
        }

        Logger2.debug("DisplayUtil", "getInitialDpi: initDensity=$initDensity")
        return initDensity
    }

    @JvmStatic
    fun getScreenWidth(context: Context?): Int {
        if (context == null){
            Logger2.infoTagged("DisplayUtil", "getScreenWidth context is null, return default value;")
            return 0
        }

        return context.resources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resourceId: Int = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the framework dimen can't be found.
        return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * 获取当前屏幕是否有分辨率切换选项
     */
    fun isResolutionSwitchEnabled(): Boolean {
        return supportResolutionSwitchLazy.value
    }

    /**
     * 判断是否为全面屏模式
     *
     * @param context 上下文
     * @return 全面屏模式 true：全面屏模式 false：经典屏模式
     */
    @JvmStatic
    fun isGestureNavigationMode(context: Context): Boolean {
        return Settings.Secure.getInt(
            context.contentResolver,
            "navigation_mode",
            0
        ) == 2
    }

    /**
     * 判断屏幕方向是否为竖屏
     *
     * @param context 上下文
     * @return 是否为竖屏
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        val configuration = context.resources.configuration
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 获取屏幕是否被锁屏
     *
     * @param context 上下文
     * @return 是否被锁屏
     */
    @JvmStatic
    fun isKeyguardLocked(context: Context): Boolean {
        val keyguardManager =
            context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return keyguardManager.isKeyguardLocked
    }

    /**
     * 顶层Activity是否为全屏页面
     *
     * @return 是否为全屏页面 true：全屏页面 false：非全屏页面
     */
    @JvmStatic
    fun isTopFullScreen(): Boolean {
        var fullScreen = false

        // oplus get full screen
        try {
            // Returns whatever the status bar manager reports; only an exception lets the insets
            // check below run.
            fullScreen = OplusStatusBarManager().getTopIsFullscreen()
            Logger2.debug("DisplayUtil", "isTopFullScreen, fullScreen: $fullScreen, from oplus")
            return fullScreen
        } catch (e: Exception) {
            Logger2.warnTagged("DisplayUtil", "isTopFullScreen, exception from oplus, e: ${e.message}")
        }

        // common get full screen
        val windowManager = BaseApplication.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        windowManager?.apply {
            val windowMetrics = currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            val insets = windowInsets.getInsets(
                WindowInsets.Type.statusBars()
            )
            // Full screen means the status bar insets take no space; if the window manager can't
            // be obtained, the answer stays false.
            fullScreen = (insets.top + insets.bottom) == 0
            Logger2.debug("DisplayUtil", "isTopFullScreen, fullScreen: $fullScreen, from statusBars")
        }

        return fullScreen
    }

    /**
     * 将dp转换为px
     *
     * @param dp 设备独立像素
     * @param context 应用上下文
     * @return 像素值
     */
    @JvmStatic
    fun dpToPx(
        dp: Float,
        context: Context
    ): Int {
        // Reads the persisted property, and possibly runs the whole density path, on every call.
        val cacheInitialDpi: Int = getInitialDpi(context)
        return dpToPxWithDensity(dp, context, cacheInitialDpi)
    }

    /**
     * 将dp转换为px，使用指定的密度值
     *
     * @param dp 设备独立像素
     * @param context 应用上下文
     * @param density 密度值
     * @return 像素值
     */
    @JvmStatic
    fun dpToPxWithDensity(dp: Float, context: Context, density: Int): Int {
        val densityFactor = context.resources.displayMetrics.density
        // The display's density factor cancels out, so the result is dp × density / 160 truncated
        // toward zero, e.g. 10 dp at 480 gives 30 px.
        return (dp * densityFactor * (density / (densityFactor * 160f))).toInt()
    }

    @JvmStatic
    fun normalizeDensityDpi(baseline: Int, density: Int): Int {
        Logger2.info("DisplayUtil","normalizeDensityDpi: $baseline, $density")
        // Keeps density when it lies within 70 of baseline, else returns baseline, e.g. baseline
        // 480 keeps 420 (gap 60) but turns 560 (gap 80) into 480.
        return if (kotlin.math.abs(baseline - density) <= 70) density else baseline
    }

    @JvmStatic
    fun bucketScreenWidth(width: Int): Int {
        // Widths of 800–1000, 1200–1400 and from 1500 up, plus the exact values 1000, 1200 and
        // 1400, match no range and come back unchanged.
        return when {
            width <= 700 -> 540
            width > 700 && width < 800 -> 720
            width > 1000 && width < 1200 -> 1080
            width > 1400 && width < 1500 -> 1440
            else -> width
        }
    }

    @JvmStatic
    fun checkResolutionSwitchSupport(): Boolean {
        // Without this version check, resolution switching is never reported as supported.
        if (OplusVersion.isAlwaysEnabled()) {
            val displayManager: DisplayManager =
                BaseApplication.context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            if (display != null) {
                val list = display.supportedModes
                val physicalWidthList: MutableList<Int> = mutableListOf()
                for (position in list.indices) {
                    if (!physicalWidthList.contains(list[position].physicalWidth)) {
                        physicalWidthList.add(list[position].physicalWidth)
                    }
                    // Stops at the first mode that adds a second distinct physical width; one
                    // width alone, or a null display, means no switching.
                    if (physicalWidthList.size > 1) {
                        Logger2.infoTagged("DisplayUtil", "supportResolutionSwitch")
                        return true
                    }
                }
            }
        }
        Logger2.infoTagged("DisplayUtil", "not supportResolutionSwitch")
        return false
    }
}
