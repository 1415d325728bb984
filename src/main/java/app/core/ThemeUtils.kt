package app.core

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Colours taken from the context's theme, and the night-mode check.
 */
object ThemeUtils {

    /**
     * The colour the theme gives [attrId]; [defaultColorRes] when the theme does not set it.
     */
    @JvmStatic
    fun getAttrColor(context: Context, attrId: Int, defaultColorRes: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attrId, value, true)) {
            return ContextCompat.getColor(context, defaultColorRes)
        }
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    @JvmStatic
    fun resolveColor(context: Context, attrId: Int, defaultColorRes: Int): Int =
        getAttrColor(context, attrId, defaultColorRes)

    /** The colour of [getAttrColor] as "#AARRGGBB". */
    @JvmStatic
    fun getColorHexString(context: Context, attrId: Int, defaultColorRes: Int): String =
        String.format("#%08X", getAttrColor(context, attrId, defaultColorRes))

    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
