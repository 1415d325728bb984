package com.heytap.mydevices.core.ui

import aa.ActivityInsetsCallback
import app.core.ThemeHelper
import app.core.AppLogger
import aa.ContextHelper
import aa.CoreActivity
import aa.InsetsCallback
import app.core.NavColors
import aa.NavigationUtils
import aa.ViewProvider
import aa.ViewProviders
import aa.WindowInsetsUtils
import aa.fb0

import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View

abstract class BaseActivity : CoreActivity() {

    @JvmField
    val tag: String = javaClass.simpleName

    @JvmField
    var windowInsets: fb0? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

        ThemeHelper.getInstance().register(this)
    }

    fun bindView(idRes: Int): ViewProvider = ViewProviders.of { findViewById<View>(idRes) }

    override fun createInsetsCallback(): InsetsCallback {
        return object : ActivityInsetsCallback(this) {
            override fun onWindowInsetsChanged(windowInsets: fb0) {
                // Store the insets before updating, since updateNavBackground reads the field.
                setWindowInsets(windowInsets)

                // 根据窗口插入设置导航背景
                updateNavBackground()
            }
        }
    }

    fun setWindowInsets(fb: fb0) {
        this.windowInsets = fb
    }

    open fun updateNavBackground() {
        // Does nothing until the first insets callback has stored insets, or when no system insets
        // can be read.
        val inset = windowInsets ?: return
        val systemInsets = WindowInsetsUtils.getSystemInsets(inset) ?: return
        val hasVirtualKey = hasVirtualKey()
        AppLogger.logger.info(tag, "updateNavBackground: hasVirtualKey=$hasVirtualKey")
        // Bottom padding is applied only when virtual keys are shown; otherwise it is 0 so content
        // reaches the screen edge.
        applyNavPadding(
            systemInsets.left,
            systemInsets.top,
            systemInsets.right,
            if (hasVirtualKey) systemInsets.bottom else 0
        )
        // Transparent only under gesture navigation with no virtual keys; any visible key bar gets
        // the opaque background colour.
        if (NavigationUtils.isGestureNavigation() && !hasVirtualKey) {
            setNavigationBarColor(Color.TRANSPARENT)
        } else {
            setNavigationBarColor(ContextHelper.getColor(this, NavColors.BACKGROUND))
        }
    }

}
