/*
 * Wraps a Long so that comparison and decimal printing treat its 64 bits as unsigned, so -1 sorts
 * highest.
 */
package app.core

@JvmInline
value class UnsignedLong(val value: Long) : Comparable<UnsignedLong> {
    override fun compareTo(other: UnsignedLong): Int {
        return java.lang.Long.compareUnsigned(value, other.value)
    }

    override fun toString(): String {
        return java.lang.Long.toUnsignedString(value, 10)
    }

    companion object
}
