package app.core

import android.content.Context
import com.heytap.mydevices.common.BaseApplication

/**
 * Colors of the app's theme, read from the application context: the current theme's accent
 * color, and the fallback background color of shortcut icons.
 */
object ThemeColors {

    class Colors(val accentColor: Int)

    private val context: Context get() = BaseApplication.context

    /** The accent color of the theme in force now, or the default accent color when unset. */
    val current: Colors
        get() = Colors(ColorUtils.getAttrColor(context, AttrIds.accentColor, context.getColor(ColorIds.defaultAccentColor)))

    val defaultIconBgColor: Int
        get() = context.getColor(ColorIds.iconBgColorDefault)
}
