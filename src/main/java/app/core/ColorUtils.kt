package app.core

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/** Reads colors for views that are colored in code. */
object ColorUtils {

    /** The color resource [colorRes] in [context]'s configuration (night mode included). */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context?, colorRes: Int): Int =
        ContextCompat.getColor(requireNotNull(context), colorRes)

    /**
     * The color that [attrOrColor] gives in [context]'s theme when it is a theme attribute;
     * otherwise it is read as a color resource.
     */
    @JvmStatic
    @ColorInt
    fun resolveAttrColor(context: Context, attrOrColor: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attrOrColor, value, true)) {
            return getColor(context, attrOrColor)
        }
        return if (value.resourceId != 0) getColor(context, value.resourceId) else value.data
    }

    /** The color of the theme attribute [attr] in [context]'s theme, or [defaultColor] when unset. */
    @JvmStatic
    @JvmOverloads
    @ColorInt
    fun getAttrColor(context: Context, attr: Int, @ColorInt defaultColor: Int = 0): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) {
            return defaultColor
        }
        return if (value.resourceId != 0) getColor(context, value.resourceId) else value.data
    }
}
