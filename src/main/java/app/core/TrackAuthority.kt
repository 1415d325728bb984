/*
 * Builds a content URI once, when the companion is first used, from the app's package name
 * followed by .Track.TrackEventProvider.
 */
package app.core

import android.net.Uri

abstract class TrackAuthority {
    companion object {
        private val packageName = AppContext.context.getPackageName()
        private val authority = "$packageName.Track.TrackEventProvider"
        val contentUri: Uri = Uri.parse("content://$authority")
    }
}
