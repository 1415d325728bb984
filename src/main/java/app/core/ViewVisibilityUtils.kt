package app.core

import android.view.View

/**
 * Makes a button shown by its caller really visible: an INVISIBLE view becomes VISIBLE, while a
 * view the caller set GONE stays GONE.
 */
object ViewVisibilityUtils {
    @JvmStatic
    fun ensureVisible(view: View?) = makeVisible(view)

    @JvmStatic
    fun ensureViewVisibility(view: View?) = makeVisible(view)

    @JvmStatic
    fun show(view: View?) = makeVisible(view)

    @JvmStatic
    fun adjust(view: View?) = makeVisible(view)

    private fun makeVisible(view: View?) {
        if (view != null && view.visibility == View.INVISIBLE) {
            view.visibility = View.VISIBLE
        }
    }
}
