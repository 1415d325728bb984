/*
 * Reports connectivity for upload tracking: whether a network is up, whether it is Wi-Fi or
 * mobile, and a generation label such as "4G". getNetworkType first checks isNetworkConnected,
 * then maps the active network's type and mobile subtype through toGeneration to a label.
 * registerNetworkCallback installs a single callback, stored in the companion and shared by every
 * NetworkUtil object, that tells its listener when a default network becomes available. The class
 * keeps no per-object state; the companion also exposes one shared instance.
 */
package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import com.oplus.nearx.track.internal.utils.Logger

class NetworkUtil {
    /**
     * 网络连接的监听
     */
    interface ConnectListener {
        fun onNetworkAvailable()
    }

    /**
     * Only onAvailable reaches the listener; the other two callbacks just log. The listener is
     * mutable and nullable, so setting it to null turns onAvailable into a log-only call.
     */
    class ConnectivityCallback(var listener: ConnectListener?) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            ContextHolder.getLogger().b("TrackUpload", "onAvailable is calling, The network status changes, upload data.")
            listener?.onNetworkAvailable()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            ContextHolder.getLogger().b("TrackUpload", "onCapabilitiesChanged is calling.")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            ContextHolder.getLogger().b("TrackUpload", "onLost is calling.")
        }
    }

    /**
     * 0 not container this parameter
     * 1 Mobile network
     * 2 Wi-Fi network
     *
     * @return network Kind
     */
    fun getConnectionKind(context: Context?): Int {
        // Returns 0 for a null context, a missing service, no active network or a type name other
        // than WIFI or MOBILE.
        if (context == null) return 0
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = cm?.activeNetworkInfo
        // The type name is compared ignoring case, so "wifi" and "WIFI" both give
        // CONNECTION_KIND_WIFI (2).
        return networkInfo?.typeName?.let {
            when {
                "WIFI".equals(it, ignoreCase = true) -> CONNECTION_KIND_WIFI
                "MOBILE".equals(it, ignoreCase = true) -> CONNECTION_KIND_MOBILE
                else -> 0
            }
        } ?: 0
    }

    /**
     * Sorts a network code into a generation: the Wi-Fi marker -101 passes through unchanged,
     * TelephonyManager subtypes map to 1 through 4 for 2G through 5G, and anything else, TYPE_NONE
     * included, gives 0. The marker is negative, so it cannot clash with the non-negative subtype
     * codes.
     */
    fun toGeneration(networkType: Int): Int {
        return when (networkType) {
            NETWORK_TYPE_WIFI -> NETWORK_TYPE_WIFI
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN -> {
                CONNECTION_KIND_2G
            }
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSPAP -> {
                CONNECTION_KIND_3G
            }
            TelephonyManager.NETWORK_TYPE_LTE -> {
                CONNECTION_KIND_4G
            }

            TelephonyManager.NETWORK_TYPE_NR -> {
                CONNECTION_KIND_5G
            }

            else -> 0
        }
    }

    @SuppressLint("MissingPermission")
    fun getNetworkType(context: Context): String {
        // 是否有网络连接
        return if (isNetworkConnected(context)) {
            var type: Int
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = cm.activeNetworkInfo
                // -1 means no active network; it falls to the else branch below and becomes
                // TYPE_NONE.
                type = networkInfo?.type ?: -1
                ContextHolder.getLogger().b(
                    TAG,
                    "getNetworkType type=[" + networkInfo?.type + "], subtype=[" + networkInfo?.subtype + "], =[" + networkInfo?.subtypeName + ']'
                )
                type = when (type) {
                    ConnectivityManager.TYPE_WIFI -> NETWORK_TYPE_WIFI
                    // For mobile, the subtype such as TelephonyManager.NETWORK_TYPE_LTE is passed
                    // on so toGeneration can tell 3G from 4G.
                    ConnectivityManager.TYPE_MOBILE -> networkInfo?.subtype ?: TYPE_NONE
                    else -> TYPE_NONE
                }
            } catch (e: Exception) {
                // Any failure, such as a null service failing the cast, leaves TYPE_NONE, which
                // ends as "UNKNOWN".
                type = TYPE_NONE
                ContextHolder.getLogger().d(TAG, "getNetworkType error=[" + ContextHolder.getStackTraceString(e) + "]")

            }
            // Example: a mobile network with subtype LTE gives generation 3 and the label "4G";
            // Wi-Fi gives -101 and "WIFI".
            when (toGeneration(type)) {
                CONNECTION_KIND_2G -> "2G"
                CONNECTION_KIND_3G -> "3G"
                CONNECTION_KIND_4G -> "4G"
                CONNECTION_KIND_5G -> "5G"
                NETWORK_TYPE_WIFI -> "WIFI"
                else -> "UNKNOWN"
            }
        } else {
            "UNKNOWN"
        }
    }

    fun isNetworkConnected(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm != null) {
                val nwInfo = cm.activeNetworkInfo
                // A network that is available but not yet connected still counts, since either
                // flag is enough.
                return nwInfo?.let { it.isAvailable || it.isConnected } ?: false
            }
        } catch (e: Exception) {
            ContextHolder.getLogger().d(TAG, "isNetworkConnected exception")
        }
        // Reached when the service is null or the lookup threw.
        return false
    }

    /**
     * 是否是基于wifi的网络
     *
     * @param context
     * @return true 基于wifi的网络, false非基于wifi的网络
     */
    fun isWifiNetwork(context: Context?): Boolean {
        // Relies on getConnectionKind, so only a network whose type name is WIFI counts; mobile
        // and other transports give false.
        return if (context == null) {
            ContextHolder.getLogger().d(TAG, "isWifiNetwork, context is null, return it.")
            false
        } else CONNECTION_KIND_WIFI == getConnectionKind(context)
    }

    fun registerNetworkCallback(context: Context, connectListener: ConnectListener) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (networkCallback == null) {
            networkCallback = ConnectivityCallback(connectListener).also {
                connectivityManager?.registerDefaultNetworkCallback(it)
            }
            ContextHolder.getLogger().b("TrackUpload", "Register ConnectivityManager")
        }
    }

    companion object {
        private const val TAG = "NetworkUtil"

        /** Wi-Fi 网络的类型标记 */
        private const val NETWORK_TYPE_WIFI = -101
        private const val TYPE_NONE = 0

        /**
         * These two kinds belong to getConnectionKind and reuse values from the generation codes
         * below (2 means Wi-Fi here but 3G there), so results of the two methods must not be
         * compared.
         */
        private const val CONNECTION_KIND_MOBILE = 1
        private const val CONNECTION_KIND_WIFI = 2

        private const val CONNECTION_KIND_2G = 1
        private const val CONNECTION_KIND_3G = 2
        private const val CONNECTION_KIND_4G = 3
        private const val CONNECTION_KIND_5G = 4

        /**
         * Set only by registerNetworkCallback and never cleared in this class, so it lasts for the
         * process.
         */
        private var networkCallback: ConnectivityCallback? = null

        @JvmField
        val instance = NetworkUtil()
    }
}
