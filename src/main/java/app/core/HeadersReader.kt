/*
 * Reads HTTP header lines from a buffered source up to the blank line that ends them, using one
 * size budget that all lines read by this reader share.
 */
package app.core

import okhttp3.Headers
import okhttp3.internal.addHeaderLenient
import okio.BufferedSource

class HeadersReader(private val source: BufferedSource) {

    private var headerLimit = HEADER_LIMIT

    fun readHeaders(): Headers {
        val headers = Headers.Builder()
        while (true) {
            when (val line = readLine()) {
                "" -> return headers.build()
                else -> addHeaderLenient(headers, line)
            }
        }
    }

    fun readLine(): String {
        val line = source.readUtf8LineStrict(headerLimit)
        // The budget only shrinks, so later lines, and any later readHeaders call, get what
        // earlier lines left.
        headerLimit -= line.length
        return line
    }

    companion object {
        private const val HEADER_LIMIT = 262144L
    }
}
