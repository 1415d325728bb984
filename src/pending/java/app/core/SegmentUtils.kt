/*
 * Tells a Segment apart from the coroutine sentinel by identity: asSegment fails check with
 * IllegalStateException for the sentinel and otherwise casts, while isSentinel reports the match.
 */
package app.core

object SegmentUtils {
    @JvmStatic
    fun <T> identity(n: T?): T? {
        return n
    }

    @JvmStatic
    fun asSegment(s: Any?): Segment {
        check(s !== CoroutineSentinel.sentinel()) { "Does not contain segment".toString() }
        return s as Segment
    }

    @JvmStatic
    fun isSentinel(s: Any?): Boolean = s === CoroutineSentinel.sentinel()
}
