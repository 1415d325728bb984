package app.core

class HeadersReader(private val source: BufferedSource) {

    /**
     * Shared budget across all header lines.
     */
    private var headerLimit = HEADER_LIMIT

    fun readHeaders(): Headers {
        val headers = Headers.Builder()
        while (true) {
            when (val line = readLine()) {
                "" -> return headers.e()
                else -> headers.c(line)
            }
        }
    }

    fun readLine(): String {
        val line = source.K(headerLimit)
        // Each line's length is deducted from the budget for later reads.
        headerLimit -= line.length
        return line
    }

    companion object {
        private const val HEADER_LIMIT = 262144L
    }
}
