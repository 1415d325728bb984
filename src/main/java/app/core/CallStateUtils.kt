/*
 * Reports whether a phone call is active using the system TelecomManager, but only when
 * read-phone-state permission is granted; the two checks differ only in their answer without
 * permission.
 */
package app.core

import android.content.Context
import android.telecom.TelecomManager

import com.heytap.mydevices.common.BaseApplication

object CallStateUtils {

    /**
     * Looked up once, when the object is first used.
     */
    val telecomManager = BaseApplication.context
        .getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    fun isInCall(): Boolean {
        return if (PermissionUtils.hasReadPhoneStatePermission()) {
            telecomManager.isInCall
        } else {
            false
        }
    }

    /**
     * Without permission this returns true, so callers treat an unknown call state as busy.
     */
    fun isInCallOrUnsupported(): Boolean {
        return if (PermissionUtils.hasReadPhoneStatePermission()) {
            telecomManager.isInCall
        } else true
    }

}
