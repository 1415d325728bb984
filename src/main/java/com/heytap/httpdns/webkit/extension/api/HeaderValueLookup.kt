package com.heytap.httpdns.webkit.extension.api

/** Looks up a response header value by its name. */
private class HeaderValueLookup(
    private val url: String,
    private val rspHeader: Map<String, String>
) : (String) -> String? {

    /**
     * Returns null when the header name is absent from the map.
     */
    override fun invoke(key: String): String? {
        return rspHeader[key]
    }
}
