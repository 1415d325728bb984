/*
 * An inclusive Int range with step 1 whose start and end are first and last. Every empty range,
 * where first is greater than last, equals every other empty range and hashes to -1.
 */
package app.core

class IntValueRange(start: Int, endInclusive: Int) : IntRangeBase(start, endInclusive, 1), ValueRange<Int> {

    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override fun contains(value: Int): Boolean {
        return first <= value && value <= last
    }

    override fun isEmpty(): Boolean {
        return first > last
    }

    override fun equals(other: Any?): Boolean {
        if (other is IntValueRange) {
            return isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last
        }
        return false
    }

    override fun hashCode(): Int {
        // Example: 2..5 hashes to 31*2+5 = 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun toString(): String = "${first}..${last}"

    companion object {
        /**
         * 1..0 is empty because first exceeds last.
         */
        val EMPTY = IntValueRange(1, 0)
    }

}
