/*
 * Defines a step-1 character range over CharProgression where all empty ranges equal each other
 * and hash to -1, and non-empty ranges compare and hash by their first and last characters.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive, 1) {
    override fun equals(other: Any?): Boolean {
        if (other is CharRange) {
            if (isEmpty()) {
                return other.isEmpty()
            } else {
                return first == other.first && last == other.last
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return if (isEmpty())
            -1
        else
            31 * first.code + last.code
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /**
         * Start 1 is greater than end 0, so this range is empty.
         */
        val EMPTY = CharRange(1.toChar(), 0.toChar())
    }
}
