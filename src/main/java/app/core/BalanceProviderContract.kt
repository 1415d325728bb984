package app.core

import android.net.Uri

/**
 * ContentProvider sharing configuration and contract.
 */
abstract class BalanceProviderContract {
    companion object {
        /**
         * The host application's package name.
         */
        internal val packageName = AppContext.instance.context.packageName

        /**
         * Unique String which is used to access the balance event provider.
         */
        val authority = "$packageName.Track.BalanceEventProvider"

        /**
         * Unique URI which can be used to get a reference to the balance event provider.
         */
        @JvmStatic
        val contentUri: Uri = Uri.parse("content://$authority")
    }
}
