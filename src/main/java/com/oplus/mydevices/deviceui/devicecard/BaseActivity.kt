/*
 * Sets the screen orientation from the device type and fold state, and sets it again whenever the
 * fold observer fires. It also keeps the latest window insets so it can pad and colour the
 * navigation bar. onCreate applies the orientation and registers the theme helper and fold
 * observer, and onDestroy unregisters the observer. The insets handler stores each new
 * WindowInsetsData before calling updateNavBackground, which reads that stored value.
 */
package com.oplus.mydevices.deviceui.devicecard

import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import app.core.BaseThemeActivity
import app.core.ColorIds
import app.core.ColorUtils
import app.core.DisplayHelper
import app.core.InsetsHandler
import app.core.Logger2
import app.core.OplusVersion
import app.core.ThemeHelper
import app.core.WindowInsetsCallback
import app.core.WindowInsetsData
import app.core.WindowInsetsHelper
import com.heytap.mydevices.common.utils.DevicePropUtils

abstract class BaseActivity : BaseThemeActivity() {

    protected val className = this.javaClass.simpleName
    @Suppress("PropertyName")
    protected val TAG: String get() = className
    var windowInsets: WindowInsetsData? = null
    /**
     * On each change it works out the requested orientation again, so folding or unfolding can
     * switch between locked portrait and free rotation.
     */
    private var foldObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            applyOrientation()
            Logger2.logger.debugWithTag(className, "mFoldAbleStatus")
        }
    }

    private fun applyOrientation() {
        // Tablets and fold screens get UNSPECIFIED so the system may rotate, unless the fold
        // remap-display flag is disabled. Every other device is locked to portrait. For example, a
        // phone that is not a fold screen gets PORTRAIT.
        val targetOrientation = if (DevicePropUtils.isTabletDevice() || (DisplayHelper.isFoldScreen() && !DevicePropUtils.isFoldRemapDisplayDisabled())) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Assigning only when the value differs avoids asking for the same orientation again on
        // every fold change.
        if (requestedOrientation != targetOrientation) {
            requestedOrientation = targetOrientation
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyOrientation()
        ThemeHelper.getInstance().register(this)
        // Registered after applyOrientation, so the first orientation is already set; the matching
        // unregister is in onDestroy.
        DisplayHelper.registerFoldObserver(this, foldObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        DisplayHelper.unregisterFoldObserver(this, foldObserver)
    }

    override fun createInsetsHandler(): InsetsHandler {
        return object : WindowInsetsCallback(this) {
            override fun onInsetsChanged(windowInsets: WindowInsetsData) {
                // Stored before updateNavBackground runs, because that method reads this field and
                // returns early while it is null.
                this@BaseActivity.windowInsets = windowInsets
                updateNavBackground()
            }
        }
    }

    /**
     * 更新导航栏背景颜色
     */
    open fun updateNavBackground() {
        // Returns without changes until the insets handler has delivered insets, or when there are
        // no nav bar insets.
        val windowInsets = this.windowInsets ?: return
        val navBarInsets = WindowInsetsHelper.getNavBarInsets(windowInsets) ?: return
        val hasKey = hasVirtualKey()
        Logger2.logger.debugWithTag(className, "updateNavBackground: hasVirtualKey=$hasKey")
        
        // 设置导航栏内边距
        val bottomPadding = if (hasKey) navBarInsets.bottom else 0
        // Bottom padding is applied only when virtual keys exist. For example, a bottom inset of
        // 120 gives padding 120 with keys and 0 without.
        applyNavBarPadding(navBarInsets.left, navBarInsets.top, navBarInsets.right, bottomPadding)
        
        // 设置导航栏颜色
        if (OplusVersion.isStableSupported() && !hasKey) {
            // Transparent only when the stable version check passes and there are no virtual keys.
            // Otherwise the theme's nav bar background colour is used.
            setNavigationBarColor(Color.TRANSPARENT)
        } else {
            setNavigationBarColor(ColorUtils.getColor(this, ColorIds.navBarBackground))
        }
    }


    fun <T : View> bindView(@IdRes idRes: Int): Lazy<T> {
        // The view is looked up on first read of the property, so it must not be read before the
        // content view is set.
        return lazy { findViewById(idRes) }
    }
}
