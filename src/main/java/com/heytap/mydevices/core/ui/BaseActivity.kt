/*
 * Base activity that registers itself with the theme helper on creation and tracks window insets
 * to keep navigation-bar padding and color in step. Insets arrive through the handler from
 * createInsetsHandler, are saved in windowInsets, and then drive updateNavBackground, which does
 * nothing until insets exist.
 */
package com.heytap.mydevices.core.ui

import app.core.WindowInsetsCallback
import app.core.ThemeHelper
import app.core.AppLogger
import app.core.ColorUtils
import app.core.BaseThemeActivity
import app.core.InsetsHandler
import app.core.NavColors
import app.core.WindowInsetsHelper
import app.core.WindowInsetsData
import com.heytap.mydevices.common.utils.DisplayUtils

import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View

abstract class BaseActivity : BaseThemeActivity() {

    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete activity.
     */
    @JvmField
    val tag: String = javaClass.simpleName

    @JvmField
    var windowInsets: WindowInsetsData? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.getInstance().register(this)
    }

    /**
     * The view lookup runs on first access, not when the delegate is created.
     */
    fun bindView(idRes: Int): Lazy<View> = lazy { findViewById<View>(idRes) }

    override fun createInsetsHandler(): InsetsHandler {
        return object : WindowInsetsCallback(this) {
            override fun onInsetsChanged(windowInsets: WindowInsetsData) {
                // Must store the insets first, because updateNavBackground reads the field rather
                // than the argument.
                setWindowInsets(windowInsets)

                // 根据窗口插入设置导航背景
                updateNavBackground()
            }
        }
    }

    fun setWindowInsets(fb: WindowInsetsData) {
        this.windowInsets = fb
    }

    open fun updateNavBackground() {
        val inset = windowInsets ?: return
        val systemInsets = WindowInsetsHelper.getNavBarInsets(inset) ?: return
        val hasVirtualKey = hasVirtualKey()
        AppLogger.logger.info(tag, "updateNavBackground: hasVirtualKey=$hasVirtualKey")
        // Bottom padding applies only with a virtual key: a bottom inset of 48 without one gives
        // 0.
        applyNavBarPadding(
            systemInsets.left,
            systemInsets.top,
            systemInsets.right,
            if (hasVirtualKey) systemInsets.bottom else 0
        )
        // The bar is transparent only in gesture mode without virtual keys; otherwise it takes the
        // background color.
        if (DisplayUtils.isGestureNavigationMode(this) && !hasVirtualKey) {
            setNavigationBarColor(Color.TRANSPARENT)
        } else {
            setNavigationBarColor(ColorUtils.getColor(this, NavColors.BACKGROUND))
        }
    }

}
