/*
 * Holds a response's status, message, headers, raw body, length and configs. equals and hashCode
 * are written by hand so the body compares by content, since a ByteArray alone compares by
 * identity.
 */
package app.core

class TrackResponse(val code: Int, val message: String, val header: Map<String, String>, val body: ByteArray, val contentLength: Long, val configs: Map<String, String>) {

    /**
     * Only exactly 200 counts, so 204 gives false.
     */
    val isSuccessful: Boolean
        get() = code == 200

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes means a subclass instance never equals a TrackResponse.
        if (javaClass != other?.javaClass) return false

        other as TrackResponse

        if (code != other.code) return false
        if (message != other.message) return false
        if (header != other.header) return false
        if (!body.contentEquals(other.body)) return false
        if (contentLength != other.contentLength) return false
        if (configs != other.configs) return false

        return true
    }

    /**
     * Combines the same six fields as equals and hashes the body by content, so equal responses
     * hash the same.
     */
    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + header.hashCode()
        result = 31 * result + body.contentHashCode()
        result = 31 * result + contentLength.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackResponse(code=$code, message=$message, header=$header, body=${body.contentToString()}, contentLength=$contentLength, configs=$configs)"
    }

}
