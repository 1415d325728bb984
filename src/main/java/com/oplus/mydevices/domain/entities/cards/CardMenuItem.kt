package com.oplus.mydevices.domain.entities.cards

import android.graphics.drawable.Drawable

/**
 * Card menu item
 *
 *@property type  菜单类型
 * @property title 标题
 * @property icon 图标，可为null
 * @property isHighlight 是否为高亮显示状态
 */
data class CardMenuItem(val type: Int, val title: String, val icon: Drawable?, val isHighlight: Boolean = false)
