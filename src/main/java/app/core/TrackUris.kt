/*
 * Builds one content URI from the app's package name plus a fixed provider suffix, and returns it
 * as a static call for Java.
 */
package app.core

import android.net.Uri

abstract class TrackUris {
    companion object {
        /**
         * Read once, when the companion is first loaded.
         */
        val PACKAGE_NAME = AppContext.instance.context.packageName
        private val AUTHORITY = "$PACKAGE_NAME.Track.TrackCommonProvider"
        val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")

        @JvmStatic
        fun getContentUri(): Uri {
            return CONTENT_URI
        }
    }
}
