package app.core

import androidx.annotation.DrawableRes

/** One entry of an icon-and-text selector, such as a noise mode: its type, label, key and icons. */
data class IconTextItem(
    val type: Int,
    val label: String,
    val key: String,
    @DrawableRes val unselectedIconRes: Int,
    @DrawableRes val selectedIconRes: Int,
)
