/*
 * Holds three mutable Long counters that start at 0, can be zeroed again together, and print as
 * dash-joined text.
 */
package app.core

data class LongTriple(
    var first: Long = 0,
    var second: Long = 0,
    var third: Long = 0
) {

    fun reset() {
        first = 0
        second = 0
        third = 0
    }

    /**
     * Compares the three fields as values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LongTriple) {
            return false
        }
        return first == other.first && second == other.second && third == other.third
    }

    /**
     * Joins the fields with dashes, for example (1, 2, 3) becomes "1-2-3".
     */
    override fun toString(): String {
        return StringBuilder()
            .append(first)
            .append('-')
            .append(second)
            .append('-')
            .append(third)
            .toString()
    }
}
