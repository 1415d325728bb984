package app.core

/**
 * Told of the response to a request to a url; [headerGet] reads one of its headers by name.
 */
interface HeaderListener {
    fun onHeaders(url: String, headerGet: (String) -> String?)
}
