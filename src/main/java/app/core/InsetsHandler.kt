package app.core

import androidx.core.view.WindowInsetsCompat

/** The window insets that reach an activity's content, as [WindowInsetsCompat]. */
typealias WindowInsetsData = WindowInsetsCompat

/** Hears the window insets of a [BaseThemeActivity] each time they reach its content. */
interface InsetsHandler {
    fun onInsetsChanged(windowInsets: WindowInsetsData)
}

/** An [InsetsHandler] made for [activity]. */
abstract class WindowInsetsCallback(protected val activity: android.app.Activity) : InsetsHandler
