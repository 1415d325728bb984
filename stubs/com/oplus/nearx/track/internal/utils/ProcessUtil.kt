// Stand-in for the tracking SDK's process helper.
package com.oplus.nearx.track.internal.utils

import android.app.Application
import android.os.Build

object ProcessUtil {
    /** Whether this is the app's main process (its name has no ':' suffix). */
    @JvmStatic
    fun g(): Boolean {
        val name = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null
        return name == null || !name.contains(':')
    }
}
