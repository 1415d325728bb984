package app.core

import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Window insets for screens drawn edge to edge behind the system bars.
 */
object WindowInsetsHelper {

    /**
     * Keeps [view] clear of the system bars: each time insets reach it, its padding becomes the
     * padding it had at this call plus the system bars' insets.
     */
    @JvmStatic
    fun applyInsets(view: View?) {
        if (view == null) return
        val left = view.paddingLeft
        val top = view.paddingTop
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    /** The navigation bar's insets; null when there is no navigation bar. */
    @JvmStatic
    fun getNavBarInsets(insets: WindowInsetsCompat): Insets? {
        val navBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        return if (navBar == Insets.NONE) null else navBar
    }
}
