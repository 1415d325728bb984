package app.core

import android.content.Context
import com.heytap.mydevices.common.utils.DisplayUtils

/**
 * Layout choices that depend on the screen: compact width, the fold state and the navigation
 * mode.
 */
object DeviceLayoutUtils {

    /**
     * Narrower than a large screen, as a phone in portrait.
     */
    @JvmStatic
    fun isCompactLayout(context: Context): Boolean =
        !DisplayHelper.isLargeScreen(context.resources.configuration)

    @JvmStatic
    fun isFoldDevice(): Boolean = DisplayHelper.isFoldScreen()

    @JvmStatic
    fun isFoldOpen(): Boolean = DisplayHelper.isFoldOpen()

    /**
     * Gesture navigation, where content reaches the bottom edge and needs its own margin.
     */
    @JvmStatic
    fun isNavigationMode(context: Context): Boolean = DisplayUtils.isGestureNavigationMode(context)
}
