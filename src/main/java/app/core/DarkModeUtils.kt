package app.core

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.View

/**
 * Whether the UI shows in dark mode, and keeping the system from force-darkening a view whose
 * colours are already chosen for both modes.
 */
object DarkModeUtils {

    /**
     * Reads the night bit of the context's configuration; a null context counts as light mode.
     */
    @JvmStatic
    fun isDarkMode(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Allows or forbids force dark on [view] and its children (Android Q and later).
     */
    @JvmStatic
    fun setDarkModeEnabled(view: View, enabled: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.isForceDarkAllowed = enabled
        }
    }
}
