package app.core

/**
 * The parts of a URL as a FeatureLookup reads them; port is -1 when the URL names none.
 */
class FeatureInfo(
    val scheme: String?,
    val userInfo: String?,
    val authority: String?,
    val host: String?,
    val port: Int,
    val pathSegments: List<String>?,
    val query: String?,
    val fragment: String?,
    val url: String?
)
