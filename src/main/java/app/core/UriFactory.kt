package app.core

import android.content.ContentResolver
import android.net.Uri

/**
 * Content URIs of providers, from an authority and a path.
 */
object UriFactory {

    /** content://[authority]/[path]; null when the authority is missing or blank. */
    @JvmStatic
    fun buildUri(authority: String?, path: String?): Uri? {
        if (authority.isNullOrBlank()) return null
        val builder = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
        if (!path.isNullOrEmpty()) builder.appendEncodedPath(path)
        return builder.build()
    }
}
