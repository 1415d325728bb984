package app.core

/**
 * Gives the headers that a request to a url carries.
 */
interface HeaderProvider {
    fun getHeaders(url: String): Map<String, String>
}
