package app.core

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * Stands in for the system theme-colour overlay service of the host OS: each screen and each
 * themed context of the UI process takes the overlay styles the system has chosen. This build has
 * no such system setting, so the list of overlays is empty and every context keeps its own theme.
 */
class ThemeHelper private constructor() {

    private val overlayStyles: List<Int> = emptyList()

    /** Applies the overlays to the activity's theme; called from onCreate. */
    fun register(activity: Activity) = applyTheme(activity)

    fun attach(activity: Activity) = applyTheme(activity)

    fun applyToActivity(activity: Activity?) {
        if (activity != null) {
            applyTheme(activity)
        }
    }

    fun apply(context: Context) = applyTheme(context)

    fun applyTo(context: Context) = applyTheme(context)

    fun applyTheme(context: Context) {
        overlayStyles.forEach { context.theme.applyStyle(it, true) }
    }

    companion object {
        private val INSTANCE by lazy { ThemeHelper() }

        @JvmStatic
        fun getInstance(): ThemeHelper = INSTANCE

        @JvmStatic
        fun instance(): ThemeHelper = INSTANCE

        /** The colour a theme attribute names in the context's theme, or the colour resource itself. */
        @JvmStatic
        fun getColor(context: Context, id: Int): Int {
            val value = TypedValue()
            if (context.theme.resolveAttribute(id, value, true)) {
                return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
            }
            return ContextCompat.getColor(context, id)
        }
    }
}
