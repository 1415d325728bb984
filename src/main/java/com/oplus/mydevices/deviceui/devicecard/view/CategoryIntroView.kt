/*
 * Root view of the single-category intro page: a vertical LinearLayout that disables dark mode on
 * itself when constructed, so the page keeps its light appearance.
 */
package com.oplus.mydevices.deviceui.devicecard.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.core.DarkModeUtils

/**
 * 单品类引导页面root view
 */
class CategoryIntroView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        orientation = VERTICAL

        // 强制使用浅色模式
        DarkModeUtils.setDarkModeEnabled(this, false)
    }
}
