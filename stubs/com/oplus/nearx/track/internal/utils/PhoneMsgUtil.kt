// Stand-in for the tracking SDK's phone information helper.
package com.oplus.nearx.track.internal.utils

import android.os.Build

object PhoneMsgUtil {
    /** The device brand. */
    @JvmStatic
    fun w(): String = Build.BRAND.orEmpty()
}
