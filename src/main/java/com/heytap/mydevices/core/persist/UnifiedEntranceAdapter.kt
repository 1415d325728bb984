/*
 * Asks a content provider, from an IO coroutine, to run its writeDevicesNumToSettings method with
 * the argument "unified_entrance"; nothing is returned to the caller.
 */
package com.heytap.mydevices.core.persist

import android.net.Uri
import app.core.AppDispatchers
import app.core.Logger2
import com.heytap.mydevices.common.BaseApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object UnifiedEntranceAdapter {
    private const val TAG = "UnifiedEntranceAdapter"

   /**
    * Returns at once; the provider call runs later in the background.
    */
   @JvmStatic
   fun writeDevicesNumToSettings() {
        CoroutineScope(AppDispatchers.io()).launch {
            try {
                Logger2.logger.debugWithTag(
                    TAG,
                    "writeDevicesNumToSettings"
                )
                val uri =
                    Uri.parse("content://com.oplus.mydevices.DeviceCenterProvider")
                BaseApplication.context.contentResolver.call(
                    uri, "writeDevicesNumToSettings",
                    "unified_entrance", null
                )
            } catch (ex: IllegalArgumentException) {
                Logger2.logger
                    .errorTagged(TAG, "e1=" + ex.message)
            } catch (ex: SecurityException) {
                Logger2.logger
                    .errorTagged(TAG, "e2=" + ex.message)
            }
        }
    }
}
