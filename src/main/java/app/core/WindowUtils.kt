package app.core

import android.content.Context

/**
 * Window sizes for the home card list: the screen width a card takes and the list's side padding.
 */
object WindowUtils {

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getHorizontalPadding(context: Context): Int =
        context.resources.getDimensionPixelSize(DimenRes2.defaultHorizontalMargin)
}
