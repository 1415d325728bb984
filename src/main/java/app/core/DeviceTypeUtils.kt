package app.core

import android.content.Context
import com.heytap.mydevices.common.utils.DevicePropUtils
import com.oplus.content.OplusFeatureConfigManager

/**
 * The kind of phone the app runs on, as the layouts choose by it.
 */
object DeviceTypeUtils {

    private const val FEATURE_FLIP = "oplus.hardware.type.flip"

    @JvmStatic
    fun isFoldDevice(): Boolean = DevicePropUtils.isFoldDevice()

    /**
     * A flip phone folds like a foldable but opens to a phone-sized screen.
     */
    @JvmStatic
    fun isFlipDevice(): Boolean = try {
        OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FLIP)
    } catch (e: Throwable) {
        false
    }

    /**
     * Tablets and foldable phones have layouts for a large screen.
     */
    @JvmStatic
    fun supportsLargeScreen(): Boolean = DevicePropUtils.isTabletDevice() || isFoldDevice()

    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        DisplayHelper.isLargeScreen(context.resources.configuration)
}
