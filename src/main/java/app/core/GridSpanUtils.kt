package app.core

import android.content.Context

/**
 * Columns of the home card grid by window width: one below 600 dp, two below 840 dp, else three.
 */
object GridSpanUtils {

    fun getSpanCount(context: Context): Int {
        val widthDp = context.resources.configuration.screenWidthDp
        return when {
            widthDp < 600 -> 1
            widthDp < 840 -> 2
            else -> 3
        }
    }
}
