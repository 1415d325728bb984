package app.core

import android.content.Context
import com.heytap.mydevices.common.utils.DisplayUtils

/**
 * Text sizes of the medium single card, kept at their designed size whatever the font scale:
 * the tips line at 12 sp and the device name at 14 sp, as on the overview card.
 */
val Context.getHsTextSize: Float
    get() = DisplayUtils.getInfoTextSize(this)

val Context.getHsTextSize2: Float
    get() = DisplayUtils.getNameTextSize(this)
