// Stand-in for the cloud-config SDK's device information: model, ROM build, SIM operator and the
// current network type.
package com.oplus.nearx.cloudconfig.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

class DeviceInfo(private val context: Context) {
    /** The device model. */
    fun D(): String = Build.MODEL.orEmpty()

    /** The SIM operator, by name and numeric code. */
    fun E(): Map<String, String> {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return mapOf(
            "operatorName" to (tm?.simOperatorName.orEmpty()),
            "operator" to (tm?.simOperator.orEmpty())
        )
    }

    /** The ROM build. */
    fun F(): String = Build.DISPLAY.orEmpty()

    companion object {
        /** "WIFI", "MOBILE", "OTHER", or "NONE" without a connection. */
        @JvmStatic
        fun b(context: Context): String {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "NONE"
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "NONE"
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                else -> "OTHER"
            }
        }
    }
}
