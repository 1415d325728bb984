package app.core

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.database.ContentObserver
import android.provider.Settings
import com.heytap.mydevices.common.utils.DevicePropUtils

/**
 * Screen shape and orientation as the device screens lay themselves out by it, and the fold
 * state of a foldable phone.
 */
object DisplayHelper {

    /**
     * The system setting that a foldable phone updates when it is folded or unfolded.
     */
    private const val FOLD_STATE_SETTING = "oplus_system_folding_mode"

    /**
     * Screens at least this wide on their short side count as large (tablets, unfolded phones).
     */
    private const val LARGE_SCREEN_MIN_DP = 600

    @JvmStatic
    fun isPortrait(configuration: Configuration): Boolean =
        configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    @JvmStatic
    fun isLandscape(configuration: Configuration): Boolean =
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic
    fun isLargeScreen(configuration: Configuration): Boolean =
        configuration.smallestScreenWidthDp >= LARGE_SCREEN_MIN_DP

    /**
     * For the display the system is showing on now.
     */
    @JvmStatic
    fun isLargeScreen(): Boolean = isLargeScreen(Resources.getSystem().configuration)

    /**
     * A phone-sized screen hides the status bar in landscape; a large screen keeps it.
     */
    @JvmStatic
    fun isStatusBarHidden(configuration: Configuration): Boolean =
        isLandscape(configuration) && !isLargeScreen(configuration)

    @JvmStatic
    fun isFoldScreen(): Boolean = DevicePropUtils.isFoldDevice()

    /**
     * A foldable phone is open when it shows on its large inner screen.
     */
    @JvmStatic
    fun isFoldOpen(): Boolean = isFoldScreen() && isLargeScreen()

    /**
     * The AirPods screens play their videos on an open foldable phone.
     */
    @JvmStatic
    fun isShowVideoDevices(): Boolean = isFoldOpen()

    @JvmStatic
    fun registerFoldObserver(context: Context, observer: ContentObserver) {
        context.contentResolver.registerContentObserver(
            Settings.Global.getUriFor(FOLD_STATE_SETTING), false, observer
        )
    }

    @JvmStatic
    fun unregisterFoldObserver(context: Context, observer: ContentObserver) {
        context.contentResolver.unregisterContentObserver(observer)
    }
}
