package app.core

/**
 * Null defaults of the HTTP stack: a missing number counts as 0, a missing text as "".
 */
object Counters {

    @JvmStatic
    fun orZero(value: Int?): Int = value ?: 0

    @JvmStatic
    fun valueOrZero(value: Int?): Int = value ?: 0

    @JvmStatic
    fun orEmpty(value: String?): String = value ?: ""

    @JvmStatic
    fun emptyIfNull(value: String?): String = value ?: ""

    /** The url of a request; a missing url is empty. */
    @JvmStatic
    fun of(url: String?): String = url ?: ""
}
